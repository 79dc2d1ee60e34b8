/*
 * Runs a four-choice quiz: each question shows one painting's image, and the player picks its name
 * or artist from the correct painting plus others fetched as wrong answers. onCreate reads the
 * category and question-count codes from the intent, sizes the answers array, starts the clock and
 * calls startQuiz, which fills answers from the database and loads question 0. The shared click
 * listener colours the tapped choice green or red. A correct tap advances currentQues and, after
 * 500 ms, either loads the next question or computes scores and opens ScoreActivity. answers,
 * currentQues, choiceArrayList and firstTry are the state shared between question loading and the
 * listener.
 */
package com.brineria.paintings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.paintings.database.PaintingDatabase;
import com.brineria.paintings.obj.PaintingObj;
import com.brineria.paintings.util.FontUtil;
import com.brineria.paintings.util.ScoreUtil;
import com.brineria.paintings.util.Trace;

import java.util.ArrayList;
import java.util.Collections;

public class NamePaintingActivity extends Activity {
	private static final String TAG = "NamePaintingActivity.java";

	private PaintingDatabase mDbHelper;
	private Context context;
	
	/**
	 * Category code from the "CAT_CODE" extra: 'P' shows painting names, 'A' shows artists, and
	 * any other value falls back to names.
	 */
	private char catCd;
	/**
	 * Question count from the "NUM_CODE" extra; it sizes answers and is the total shown on screen
	 * and passed to the score calculation.
	 */
	private int numCd;
	/**
	 * Index into answers; advanced only by a correct tap, so a question repeats until it is
	 * answered correctly.
	 */
	private int currentQues = 0; // number of current question
	/**
	 * Painting id of the correct answer for each question, in the order the answer-set cursor
	 * returns them.
	 */
	private int[] answers;
	private long startTime, endTime;
	/**
	 * Counts questions missed at least once, not individual wrong taps, because firstTry limits it
	 * to one increment per question.
	 */
	private int numIncorrect = 0;
	private int scoreCalc, scoreRaw = 0;
	/**
	 * True until the first wrong tap on the current question; resetLayouts sets it back to true
	 * for each new question.
	 */
	boolean firstTry = true;
	
	/**
	 * Colour restored on the choice texts by resetLayouts after green or red feedback.
	 */
	ColorStateList defaultTextColor;
	LinearLayout choice1Layout, choice2Layout, choice3Layout, choice4Layout;
	TextView paintingNameChoice1, paintingNameChoice2, paintingNameChoice3, paintingNameChoice4;
	TextView paintingNameChoiceA, paintingNameChoiceB, paintingNameChoiceC, paintingNameChoiceD;
	ImageView paintingImage;
	TextView paintingImageNameText;
	LinearLayout paintingImageLayout;
	TextView currentQuesNumText, numOfQuesText, quesTitleText;
	TextView separatorText;
	
	/**
	 * Four choices for the current question after shuffling; index k is shown in choice view k+1,
	 * which is what the click listener checks.
	 */
	private ArrayList<PaintingObj> choiceArrayList = new ArrayList<PaintingObj>();
	/**
	 * Posts the delayed next-question or score step; onDestroy removes anything still pending.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Request code for the score screen; GAME_CD below is the value sent in the "GAME_CD" extra.
	 */
	private static final int SCORE_ACTIVITY 	= 1;
	private static final int GAME_CD	= 2;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// inflate layout
		context = this;
		setContentView(R.layout.layout_name_painting); 

		mDbHelper = new PaintingDatabase(this);
		// Opened here and closed when the quiz ends and again in onDestroy.
		mDbHelper.open();
		
		// get components
		choice1Layout = (LinearLayout) findViewById(R.id.painting_name_choice_1_layout);
		choice2Layout = (LinearLayout) findViewById(R.id.painting_name_choice_2_layout);
		choice3Layout = (LinearLayout) findViewById(R.id.painting_name_choice_3_layout);
		choice4Layout = (LinearLayout) findViewById(R.id.painting_name_choice_4_layout);
		paintingImage = (ImageView) findViewById(R.id.painting_image);
		paintingImageNameText = (TextView) findViewById(R.id.painting_image_name_text);
		paintingNameChoice1 = (TextView) findViewById(R.id.painting_name_choice_1);
		paintingNameChoice2 = (TextView) findViewById(R.id.painting_name_choice_2);
		paintingNameChoice3 = (TextView) findViewById(R.id.painting_name_choice_3);
		paintingNameChoice4 = (TextView) findViewById(R.id.painting_name_choice_4);
		paintingNameChoiceA = (TextView) findViewById(R.id.painting_name_choice_a);
		paintingNameChoiceB = (TextView) findViewById(R.id.painting_name_choice_b);
		paintingNameChoiceC = (TextView) findViewById(R.id.painting_name_choice_c);
		paintingNameChoiceD = (TextView) findViewById(R.id.painting_name_choice_d);
		currentQuesNumText = (TextView) findViewById(R.id.current_ques_num_text);
		numOfQuesText = (TextView) findViewById(R.id.num_of_ques_text);
		quesTitleText = (TextView) findViewById(R.id.ques_title_text);
		separatorText = (TextView) findViewById(R.id.ques_separator_text);
		
		// add listeners to layout buttons
		choice1Layout.setOnClickListener(layoutClickListener);
		choice2Layout.setOnClickListener(layoutClickListener);
		choice3Layout.setOnClickListener(layoutClickListener);
		choice4Layout.setOnClickListener(layoutClickListener);
		
		// check for theme and apply
		setTheme();

		// set default text colors
		defaultTextColor = paintingNameChoice1.getTextColors();

		// get intent parameters
	    Bundle params = getIntent().getExtras();
	    if (params != null) {
	    	catCd = params.getChar("CAT_CODE");
	    	numCd = params.getInt("NUM_CODE");
	    }

	    // log codes
		Trace.d(TAG, "catCd: "+catCd);
		Trace.d(TAG, "numCd: "+numCd);
	    
		// Hides the painting's name under the image; nothing here shows it again.
		choiceTextVisible(false);
		
		numOfQuesText.setText(""+numCd);
		
		// Sized before getAnswerSet writes into it.
		answers = new int[numCd];
		
		// Paired with endTime when the last question is answered; ScoreUtil.CalulateScore uses
		// both times.
		startTime = System.currentTimeMillis();
		
		startQuiz();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back asks for confirmation; returning true consumes the key so the activity is not
		// finished by default. Other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// view <back> button press
			Trace.d(TAG, "<Back Button>");
		
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// yes, exit
					Trace.d(TAG, "Exit Game");
					// Finishing leads to onDestroy, which cancels a pending delayed step and
					// closes the database.
					finish();
				}
			});
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// no, resume
					Trace.d(TAG, "Resume");
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			// Not cancelable, so the dialog ends only through Yes or No.
			alert.setCancelable(false);
			alert.setTitle("Are you sure you want to exit?");
			alert.show();
			return(true);
		}
		
		return(super.onKeyDown(keyCode, event));
	}

	///////////////////////////////////////////////////////////////////////////
	// private class methods
	///////////////////////////////////////////////////////////////////////////
	private void startQuiz() {
		// reset layouts
		resetLayouts();
		
		// load painting answers
		getAnswerSet();
		
		// load first painting
		getQuestion(currentQues);
	}
	
	/**
	 * Copies the id column of each row into answers, looping count times from the first row. With
	 * an empty cursor moveToFirst fails and answers keeps its zeros.
	 */
	private void getAnswerSet() {
		Cursor c = mDbHelper.getAnswerSet(numCd, catCd);
		int size = c.getCount();

		if (c.moveToFirst()) {
			for(int i = 0; i < size; i++ ) {
				// get painting id from answer
				answers[i] = c.getInt(PaintingDatabase.PAINTING_KEY_ID_COLUMN);

				c.moveToNext();
			}
		}
		c.close();
	}
	
	/**
	 * Builds question i: the correct painting is added first, the wrong-answer rows follow, the
	 * list is shuffled and the four texts are written.
	 */
	private void getQuestion(int i) {
		Trace.d(TAG, "getQuestion("+i+")");
		
		// clear list
		choiceArrayList.clear();
			
		// get question painting
		Cursor c = mDbHelper.getPainting(answers[i]);

        if (c.moveToFirst()) {
			// get painting id from answer
			int id = c.getInt(PaintingDatabase.PAINTING_KEY_ID_COLUMN);
			String name = c.getString(PaintingDatabase.PAINTING_KEY_NAME_COLUMN);
			String filename = c.getString(PaintingDatabase.PAINTING_KEY_FILENAME_COLUMN);
			String artist = c.getString(PaintingDatabase.PAINTING_KEY_ARTIST_COLUMN);
			// The location column is not read.
			String url = c.getString(PaintingDatabase.PAINTING_KEY_URL_COLUMN);
		
			// Artist is not a constructor argument, so it is set separately;
			// displayPaintingQuestionText needs it for category 'A'.
			PaintingObj painting = new PaintingObj(id, name, filename, url);
			painting.setArtist(artist);
	
			displayPaintingImage(painting);
			
			paintingImage.setImageResource(painting.getResourceId(this));
			// The correct painting sits at index 0 before shuffling so the wrong-answer query can
			// be given choiceArrayList.get(0).
			choiceArrayList.add(painting);
		}
		c.close();
        
		// get three other paintings that will be incorrect
		c = mDbHelper.getThreeWrongAnswers(choiceArrayList.get(0), catCd);
		
		if (c.moveToFirst()) {
			// do-while because moveToFirst already placed the cursor on the first row; the loop
			// ends when moveToNext returns false.
			do {
				// get painting id from answer
				int id = c.getInt(PaintingDatabase.PAINTING_KEY_ID_COLUMN);
				String name = c.getString(PaintingDatabase.PAINTING_KEY_NAME_COLUMN);
				String filename = c.getString(PaintingDatabase.PAINTING_KEY_FILENAME_COLUMN);
				String artist = c.getString(PaintingDatabase.PAINTING_KEY_ARTIST_COLUMN);
				String url = c.getString(PaintingDatabase.PAINTING_KEY_URL_COLUMN);
			
				PaintingObj painting = new PaintingObj(id, name, filename, url);
				painting.setArtist(artist);
				
				choiceArrayList.add(painting);
			} while (c.moveToNext());
		}
		c.close();

		// shuffle list
		Collections.shuffle(choiceArrayList);
		
		// display text
		paintingNameChoice1.setText(displayPaintingQuestionText(choiceArrayList.get(0)));
		// Same index-to-view mapping as the line above: list index 1 goes to choice 2, and so on.
		// The listener compares choiceArrayList.get(k) for layout k+1, so the two must stay in
		// step.
		paintingNameChoice2.setText(displayPaintingQuestionText(choiceArrayList.get(1)));
		paintingNameChoice3.setText(displayPaintingQuestionText(choiceArrayList.get(2)));
		paintingNameChoice4.setText(displayPaintingQuestionText(choiceArrayList.get(3)));
		

		// Shown 1-based: currentQues 0 displays "1".
		currentQuesNumText.setText(""+(currentQues+1));
	}
	
	/**
	 * Sets the image and the name label; the label stays hidden by choiceTextVisible(false).
	 */
	private void displayPaintingImage(PaintingObj painting) {
		paintingImage.setImageResource(painting.getResourceId(this));
		paintingImageNameText.setText(painting.getName());
	}
	
	/**
	 * Picks the choice label by category: with catCd 'A' a painting returns its artist, with 'P'
	 * or any other code its name.
	 */
	private String displayPaintingQuestionText(PaintingObj painting) {
		String text;
		
		// based on category
		switch (catCd) {
			// show painting name
			case 'P':
				text = painting.getName();
			break;

			// show artist
			case 'A':
				text = painting.getArtist();
			break;

			default:
				text = painting.getName();
			break;
		}
		
		return text;
	}
	
	/**
	 * INVISIBLE keeps the label's space in the layout, so hiding it does not shift the other
	 * views.
	 */
	private void choiceTextVisible(boolean isVisible) {
		if (isVisible)
			paintingImageNameText.setVisibility(View.VISIBLE);
		else
			paintingImageNameText.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Undoes the feedback from the previous question: default colours, all four layouts clickable
	 * again, firstTry reset. Called before each question.
	 */
	private void resetLayouts() {
		// reset text color
		paintingNameChoiceA.setTextColor(defaultTextColor);
		paintingNameChoice1.setTextColor(defaultTextColor);
		paintingNameChoiceB.setTextColor(defaultTextColor);
		paintingNameChoice2.setTextColor(defaultTextColor);
		paintingNameChoiceC.setTextColor(defaultTextColor);
		paintingNameChoice3.setTextColor(defaultTextColor);
		paintingNameChoiceD.setTextColor(defaultTextColor);
		paintingNameChoice4.setTextColor(defaultTextColor);
		
		// reset layout clickable
		choice1Layout.setClickable(true);
		choice2Layout.setClickable(true);
		choice3Layout.setClickable(true);
		choice4Layout.setClickable(true);
		
		// reset first try
		firstTry = true;
	}
	
	/**
	 * Applies the FontUtil typeface and text colour to the choice texts, letter labels and
	 * question counter views.
	 */
	private void setTheme() {
		// get theme type face
		Typeface tf = FontUtil.getTypeFace(this);

		// set type face on text views
		paintingNameChoice1.setTypeface(tf);
		paintingNameChoice2.setTypeface(tf);
		paintingNameChoice3.setTypeface(tf);
		paintingNameChoice4.setTypeface(tf);
		paintingNameChoiceA.setTypeface(tf);
		paintingNameChoiceB.setTypeface(tf);
		paintingNameChoiceC.setTypeface(tf);
		paintingNameChoiceD.setTypeface(tf);
		currentQuesNumText.setTypeface(tf);
		numOfQuesText.setTypeface(tf);
		quesTitleText.setTypeface(tf);
		separatorText.setTypeface(tf);
		
		// set color of text
		int color = FontUtil.getTextColor();

		// change the color of all the text on the screen
		paintingNameChoice1.setTextColor(color);
		paintingNameChoice2.setTextColor(color);
		paintingNameChoice3.setTextColor(color);
		paintingNameChoice4.setTextColor(color);
		paintingNameChoiceA.setTextColor(color);
		paintingNameChoiceB.setTextColor(color);
		paintingNameChoiceC.setTextColor(color);
		paintingNameChoiceD.setTextColor(color);
		currentQuesNumText.setTextColor(color);
		numOfQuesText.setTextColor(color);
		quesTitleText.setTextColor(color);
		separatorText.setTextColor(color);
	}
	
	///////////////////////////////////////////////////////////////////////////
	// private Listeners
	///////////////////////////////////////////////////////////////////////////
	private View.OnClickListener layoutClickListener = new View.OnClickListener() {
		// Finds which of the four layouts was tapped by comparing view ids, then checks that
		// slot's painting against the current answer.
		public void onClick(View  v) {
			Trace.d(TAG, "layoutClickListener.onClick");

			boolean isCorrect = false;
			int correctAnswer = Color.GREEN;
			int wrongAnswer = Color.RED;

			// left upper button is selected
			if (choice1Layout.getId() == v.getId()) {
				// Correct when the painting shown in slot 1 has the id stored for the current
				// question.
				if (answers[currentQues] == choiceArrayList.get(0).getId()) { 
					// correct selection
					paintingNameChoiceA.setTextColor(correctAnswer);
					paintingNameChoice1.setTextColor(correctAnswer);
					isCorrect = true;
				}
				else {
					// wrong selection
					paintingNameChoiceA.setTextColor(wrongAnswer);
					paintingNameChoice1.setTextColor(wrongAnswer);
				}
				// Only the tapped layout is disabled on a wrong pick, so the player can keep
				// trying the remaining choices.
				choice1Layout.setClickable(false);
			}
			// right upper button is selected
			else if (choice2Layout.getId() == v.getId()) {
				if (answers[currentQues] == choiceArrayList.get(1).getId()) { 
					// correct selection
					paintingNameChoiceB.setTextColor(correctAnswer);
					paintingNameChoice2.setTextColor(correctAnswer);
					isCorrect = true;
				}
				else {
					// wrong selection
					paintingNameChoiceB.setTextColor(wrongAnswer);
					paintingNameChoice2.setTextColor(wrongAnswer);
				}
				choice2Layout.setClickable(false);
			}
			// left lower button is selected
			else if (choice3Layout.getId() == v.getId()) {
				if (answers[currentQues] == choiceArrayList.get(2).getId()) { 
					// correct selection
					paintingNameChoiceC.setTextColor(correctAnswer);
					paintingNameChoice3.setTextColor(correctAnswer);
					isCorrect = true;
				}
				else {
					// wrong selection
					paintingNameChoiceC.setTextColor(wrongAnswer);
					paintingNameChoice3.setTextColor(wrongAnswer);
				}
				choice3Layout.setClickable(false);
			}
			// right lower button is selected
			else if (choice4Layout.getId() == v.getId()) {
				if (answers[currentQues] == choiceArrayList.get(3).getId()) { 
					// correct selection
					paintingNameChoiceD.setTextColor(correctAnswer);
					paintingNameChoice4.setTextColor(correctAnswer);
					isCorrect = true;
				}
				else {
					// wrong selection
					paintingNameChoiceD.setTextColor(wrongAnswer);
					paintingNameChoice4.setTextColor(wrongAnswer);
				}
				choice4Layout.setClickable(false);
			}
			else {
				Trace.d(TAG, "id mismatch");
			}

			// correct answer
			if (isCorrect) {
				// disable layouts
				choice1Layout.setClickable(false);
				choice2Layout.setClickable(false);
				choice3Layout.setClickable(false);
				choice4Layout.setClickable(false);
				
				// increase question pointer
				currentQues++;
				
				// wait half a second and then get next image, or finish
				mHandler.postDelayed(new Runnable() {
					public void run() {
						// check if we have reached the last question
						if (currentQues < answers.length) {
							// reset layouts and get next question
							resetLayouts();
							getQuestion(currentQues);
						}
						else {
							// done with quiz, display score
							endTime = System.currentTimeMillis();

							// get calcuated score
							scoreCalc = ScoreUtil.CalulateScore(startTime, endTime, numCd, numIncorrect);
							// Raw score depends only on the question count and numIncorrect; the
							// calculated score also uses the elapsed time.
							scoreRaw = ScoreUtil.RawScore(numCd, numIncorrect);
							Trace.d(TAG, "Calcuated Score: "+scoreCalc);
							Trace.d(TAG, "Raw Score: "+scoreRaw);
							
							// close database
							mDbHelper.close();

							// display score screen
						    Intent i = new Intent(context, ScoreActivity.class);
						    Bundle params = new Bundle();
						    params.putInt("GAME_CD", GAME_CD);
						    params.putChar("CAT_CD", catCd);
						    params.putInt("RAW_SCORE", scoreRaw);
						    params.putInt("CALC_SCORE", scoreCalc);
						    i.putExtras(params);
							// finish right after starting the score screen removes this activity
							// from the back stack, so Back from the score does not return to the
							// quiz.
							startActivityForResult(i, SCORE_ACTIVITY);

							finish();
						}
					}
				}, 500L);
			}
			else {
				// wrong answer, do not increase current answer pointer
				
				if (firstTry) {
					// With two wrong taps on the same question, only the first reaches here, so
					// numIncorrect rises by 1.
					firstTry = false;
					
					// increase number of wrong answers
					numIncorrect++;
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A pending next question or score screen would query the closed database.
		mHandler.removeCallbacksAndMessages(null);
		// Runs on every exit path, including Yes in the back dialog and the finish after the score
		// screen opens.
		mDbHelper.close();
	}
}
