/*
 * Shows a swipeable deck of painting cards for one category. onCreate reads the category and card
 * count from the intent, opens the database, fills allCards with painting ids from getAnswerSet,
 * and only then attaches a pager whose adapter builds one ScreenSlidePageFragment per position
 * from that array. A page-change listener keeps the card-number heading in step with the visible
 * page. Back asks for confirmation, the end-game menu item leaves at once, and onDestroy closes
 * the database.
 */
package com.brineria.paintings;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.brineria.paintings.database.PaintingDatabase;
import com.brineria.paintings.fragment.ScreenSlidePageFragment;
import com.brineria.paintings.util.FontUtil;
import com.brineria.paintings.util.Trace;

public class FlashcardSlideActivity extends FragmentActivity {
	/* 
	 * Game description: Painting flashcards
	 */
	private static final String TAG = "FlashcardSlideActivity.java";
    /**
     * Menu.FIRST is the first id available to app menu items; this is the only item added.
     */
    private static final int MENU_END_GAME  = (Menu.FIRST);
	
	TextView currentCardNumText;
	TextView numOfCardsText;
	TextView separatorText;
	TextView flashcardTitleText;
	
	private char catCd;
	private int numCd;
	/**
	 * Painting ids in the order returned by getAnswerSet; the whole array is handed to each page
	 * fragment along with its position.
	 */
	private int[] allCards;
	
	private PaintingDatabase mDbHelper;

    /**
     * The pager widget, which handles animation and allows swiping horizontally to access previous
     * and next cards.
     */
    private ViewPager mPager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private PagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_painting_flashcards);
        
        mDbHelper = new PaintingDatabase(this);
        mDbHelper.open();
        
        currentCardNumText = (TextView)findViewById(R.id.current_card_num_text);
		numOfCardsText = (TextView)findViewById(R.id.num_of_cards_text);
		separatorText = (TextView)findViewById(R.id.ques_separator_text);
        flashcardTitleText = (TextView)findViewById(R.id.flashcard_title_text);
        
        /*
		 * Receive game details
		 */
		Bundle params = getIntent().getExtras();
		if( params != null )
		{
			catCd = params.getChar("CAT_CODE"); 
			numCd = params.getInt("NUM_CODE");
		}
		Trace.d( TAG, "catCd: " + catCd ); 
		Trace.d( TAG, "numCd: " + numCd );

		numOfCardsText.setText("" + numCd);
		// Sized to numCd before getCardSet fills it; the adapter also reports numCd pages.
		allCards = new int[numCd];
		
		setTheme();
		getCardSet();
		// onPageSelected fires only when the page changes, so the heading for the first card is
		// set here.
		setHeading(0);
		
		Toast.makeText( getApplicationContext(), R.string.flashcard_toast, Toast.LENGTH_LONG ).show();
		
		// Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Update the heading to the selected card.
                setHeading(position);
                // Rebuilds the options menu after each page change.
                invalidateOptionsMenu();
            }
        });
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_END_GAME, 1, R.string.menu_end_game);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only MENU_END_GAME is handled; any other id returns false so normal menu processing
		// continues.
		super.onOptionsItemSelected(item);
		
	    switch (item.getItemId()) {
	    case MENU_END_GAME:
	    	finish();
	        return true;
	    }
	    return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDbHelper.close();
	}
	
	private void getCardSet()
	{	
		Cursor c = mDbHelper.getAnswerSet(numCd, catCd);
		
		int size = c.getCount();
		
		if( c.moveToFirst() )
		{			
			// Copies each row's painting id in cursor order into allCards.
			for( int i = 0; i < size; i++ )
			{
				allCards[i] = c.getInt(PaintingDatabase.PAINTING_KEY_ID_COLUMN);
				c.moveToNext();
			}
		}
		
		c.close();
		
	}
	
	private void setHeading( int position )
	{
		// A non-breaking space comes before the one-based card number, so position 0 shows as 1.
		currentCardNumText.setText("\u00A0" + (position + 1) );
	}
	
	private void setTheme()
	{
		/*
		 * Set Typeface
		 */
		Typeface tf = FontUtil.getTypeFace( this );
		
		currentCardNumText.setTypeface(tf);
		numOfCardsText.setTypeface(tf);
		separatorText.setTypeface(tf);
		flashcardTitleText.setTypeface(tf);
		
		int color = FontUtil.getTextColor();
		
		currentCardNumText.setTextColor(color);
		numOfCardsText.setTextColor(color);
		separatorText.setTextColor(color);
		flashcardTitleText.setTextColor(color);
	}
	
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event)
	 {
	     // Returning true for back consumes it, so the flashcards stay open until Yes is chosen in
	     // the dialog.
	     boolean result = true;
	     
	     if (keyCode == KeyEvent.KEYCODE_BACK)
	     {
	    	 Trace.d( TAG, "<Back Button>" );
	         
	    	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
	     	
	     	builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	             @Override
	             public void onClick(DialogInterface dialog, int id) {
	                 Trace.d( TAG, "Exit Game" );
	                 finish();
	             }
	         });
	         
	         builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
	             public void onClick(DialogInterface dialog, int id) {
	                 Trace.d( TAG, "Resume" );
	                 dialog.dismiss();
	             }
	         });
	         
	         AlertDialog alert = builder.create();
	         // Not cancelable, so the dialog closes only through Yes or No.
	         alert.setCancelable(false);
	         alert.setTitle("Are you sure you want to exit?");
	         alert.show();
	     }
	     else
	     {
	     	result = super.onKeyDown(keyCode, event);
	     }
	     
	     return result;
	 }

    /**
     * A pager adapter that represents one ScreenSlidePageFragment per card, in
     * sequence.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its position and the shared id array; a state pager adapter may
            // destroy and recreate these fragments as the user swipes.
            return ScreenSlidePageFragment.create(position, allCards);
        }

        @Override
        public int getCount() {
            // The page count comes from the requested numCd, not from how many rows getAnswerSet
            // returned.
            return numCd;
        }
    }
    
}
