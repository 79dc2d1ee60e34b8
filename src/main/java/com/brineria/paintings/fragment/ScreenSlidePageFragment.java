/*
 * Shows one painting as a flashcard page: the image appears first, and a tap reveals the name,
 * artist, location and a link. create() stores the page number and the painting id taken from the
 * given id array as fragment arguments, and onCreate reads them back. onCreate also opens a
 * PaintingDatabase that stays open until onDestroy. onCreateView binds the views, loads the row
 * into the painting field, then applies the shared font and text color; the click listener later
 * reads that same field.
 */
package com.brineria.paintings.fragment;

import android.app.Fragment;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.paintings.R;
import com.brineria.paintings.database.PaintingDatabase;
import com.brineria.paintings.obj.PaintingObj;
import com.brineria.paintings.util.FontUtil;
import com.brineria.paintings.util.Trace;

/**
 * A fragment showing a single painting flashcard. Tapping the card reveals
 * the painting's name, artist, location and a link to more information.
 */
public class ScreenSlidePageFragment extends Fragment {
	private final static String TAG = "ScreenSlidePageFragment.java";
	/**
	 * The argument key for the page number this fragment represents.
	 */
	public static final String ARG_PAGE = "page";

	/**
	 * Argument key for the database id of the painting this page shows.
	 */
	public static final String ARG_ID = "_id";

	/**
	 * Starts as an empty object, so the listener still has one if getCard finds no row.
	 */
	private PaintingObj painting = new PaintingObj();

	private int mPageNumber;

	private int mPaintingId;

	private PaintingDatabase mDbHelper;
	
	ImageView flashcardPaintingImage;
	TextView flashcardPaintingNameHidden;
	TextView flashcardPaintingName;
	TextView flashcardPaintingArtist;
	TextView flashcardPaintingArtistTitle;
	TextView flashcardPaintingLocation;
	TextView flashcardPaintingLocationTitle;
	TextView moreInfoText;
	LinearLayout flashcardPaintingInfoLayout;

	/**
	 * Factory method for this fragment class. Constructs a new fragment for the
	 * given page number.
	 */
	public static ScreenSlidePageFragment create(int pageNumber, int[] allCards) {
		ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
		
		// pageNumber must be a valid index into allCards, or an ArrayIndexOutOfBoundsException is
		// thrown. For example, page 2 of {7, 3, 9} shows painting 9.
		int paintingId = allCards[pageNumber];
		
		Trace.d(TAG, "Painting Id: " + paintingId);

		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		args.putInt(ARG_ID, paintingId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The framework needs a public no-argument constructor to recreate the fragment; its state
	 * comes back through the arguments Bundle.
	 */
	public ScreenSlidePageFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageNumber = getArguments().getInt(ARG_PAGE);
		mPaintingId = getArguments().getInt(ARG_ID);

		// Opened in onCreate because getCard, called from onCreateView, needs it. It stays open
		// across view recreation until onDestroy.
		mDbHelper = new PaintingDatabase(getActivity());
		mDbHelper.open();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mDbHelper.close();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout resource that'll be returned
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.layout_flashcard_slide, container, false);

		flashcardPaintingImage = (ImageView) rootView
				.findViewById(R.id.flashcard_painting_image);
		flashcardPaintingNameHidden = (TextView) rootView
				.findViewById(R.id.flashcard_painting_name_hidden);
		flashcardPaintingName = (TextView) rootView
				.findViewById(R.id.flashcard_painting_name);
		flashcardPaintingArtist = (TextView) rootView
				.findViewById(R.id.flashcard_painting_artist);
		flashcardPaintingArtistTitle = (TextView) rootView
				.findViewById(R.id.flashcard_painting_artist_title);
		flashcardPaintingLocation = (TextView) rootView
				.findViewById(R.id.flashcard_painting_location);
		flashcardPaintingLocationTitle = (TextView) rootView
				.findViewById(R.id.flashcard_painting_location_title);
		moreInfoText = (TextView) rootView
				.findViewById(R.id.flashcard_painting_url_title);
		flashcardPaintingInfoLayout = (LinearLayout) rootView
				.findViewById(R.id.flashcard_painting_info_layout);

		// All three views share one listener, so tapping any of them reveals the answer.
		flashcardPaintingImage.setOnClickListener(answerClickListener);
		flashcardPaintingNameHidden.setOnClickListener(answerClickListener);
		flashcardPaintingInfoLayout.setOnClickListener(answerClickListener);
		
		// getCard needs the views bound above and the database opened in onCreate.
		getCard();
		setTheme();

		return rootView;
	}

	/**
	 * Fills the text views from the painting field, hides the placeholder name and shows the info
	 * layout. The image and placeholder then stop being clickable. Tapping the info layout again
	 * only refills the same values.
	 */
	private View.OnClickListener answerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Trace.d(TAG, "imageClickListener.onClick");

			// The link is built as HTML and parsed with Html.fromHtml. The LinkMovementMethod set
			// below is what makes the anchor open the url when tapped.
			String urlText = "<a href=\"" + painting.getUrl() + "\">" + getActivity().getText(R.string.painting_flashcard_url) + "</a> ";

			flashcardPaintingName.setText(painting.getName());
			flashcardPaintingArtist.setText(painting.getArtist());
			flashcardPaintingLocation.setText(painting.getLocation());
			moreInfoText.setText(Html.fromHtml(urlText));
			moreInfoText.setMovementMethod(LinkMovementMethod.getInstance());
			
			flashcardPaintingNameHidden.setClickable(false);
			flashcardPaintingInfoLayout.setClickable(true);
			
			flashcardPaintingNameHidden.setVisibility(View.INVISIBLE);
			flashcardPaintingInfoLayout.setVisibility(View.VISIBLE);
			
			flashcardPaintingImage.setClickable(false);

		}
	};

	/**
	 * Returns the page number represented by this fragment object.
	 */
	public int getPageNumber() {
		return mPageNumber;
	}

	/**
	 * Reads the row by column position. When no row exists, painting keeps its previous value and
	 * the image is left unset. The cursor is closed in both cases.
	 */
	private void getCard() {
		Trace.d(TAG, "getCard(" + mPaintingId + ")");
		Cursor c = mDbHelper.getPainting(mPaintingId);

		if (c.moveToFirst()) {
			int db_id = c.getInt(PaintingDatabase.PAINTING_KEY_ID_COLUMN);
			String db_name = c
					.getString(PaintingDatabase.PAINTING_KEY_NAME_COLUMN);
			String db_filename = c
					.getString(PaintingDatabase.PAINTING_KEY_FILENAME_COLUMN);
			String db_artist = c
					.getString(PaintingDatabase.PAINTING_KEY_ARTIST_COLUMN);
			String db_location = c
					.getString(PaintingDatabase.PAINTING_KEY_LOCATION_COLUMN);
			String db_url = c
					.getString(PaintingDatabase.PAINTING_KEY_URL_COLUMN);
			Trace.d(TAG, "url test: " + db_url);
			// Artist and location are set separately because this constructor takes only id, name,
			// filename and url.
			painting = new PaintingObj(db_id, db_name, db_filename, db_url);
			painting.setArtist(db_artist);
			painting.setLocation(db_location);

			flashcardPaintingImage
					.setImageResource(painting.getResourceId(getActivity()));
		}

		c.close();
	}

	/**
	 * Applies one typeface and one text color to six text views; the link view and the image are
	 * left unstyled.
	 */
	private void setTheme() {
		Typeface tf = FontUtil.getTypeFace(getActivity());

		flashcardPaintingName.setTypeface(tf);
		flashcardPaintingNameHidden.setTypeface(tf);
		flashcardPaintingArtist.setTypeface(tf);
		flashcardPaintingArtistTitle.setTypeface(tf);
		flashcardPaintingLocation.setTypeface(tf);
		flashcardPaintingLocationTitle.setTypeface(tf);

		int textColor = FontUtil.getTextColor();

		flashcardPaintingName.setTextColor(textColor);
		flashcardPaintingNameHidden.setTextColor(textColor);
		flashcardPaintingArtist.setTextColor(textColor);
		flashcardPaintingArtistTitle.setTextColor(textColor);
		flashcardPaintingLocation.setTextColor(textColor);
		flashcardPaintingLocationTitle.setTextColor(textColor);
	}
}
