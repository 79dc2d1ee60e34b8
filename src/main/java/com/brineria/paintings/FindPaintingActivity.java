/*
 * Runs a quiz in which the player sees a painting's name or artist and taps the matching picture
 * among four. onCreate binds views, reads the category and question count from the intent, opens
 * the database and calls startQuiz to store the answer ids and show the first question. Each
 * question puts the answer painting and the rows from getThreeWrongAnswers into choiceArrayList,
 * shuffles it and fills the four frames. The shared click listener checks the tapped frame against
 * answers[currentQues], counts at most one miss per question, and 500 ms after a correct tap moves
 * to the next question or to the score screen.
 */
package com.brineria.paintings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineria.paintings.database.PaintingDatabase;
import com.brineria.paintings.obj.PaintingObj;
import com.brineria.paintings.util.FontUtil;
import com.brineria.paintings.util.ScoreUtil;
import com.brineria.paintings.util.Trace;

import java.util.ArrayList;
import java.util.Collections;

public class FindPaintingActivity extends Activity {
	private static final String TAG = "FindPaintingActivity.java";
    /**
     * Game-type code sent to ScoreActivity under the GAME_CD key so it knows which game produced
     * the score.
     */
    private static final int GAME_CD = 1;
    /**
     * Request code passed to startActivityForResult when the score screen is launched.
     */
    private static final int SCORE_ACTIVITY = 1;
	
	private Context context;
	private PaintingDatabase mDbHelper;
	
	FrameLayout choice1Frame, choice2Frame, choice3Frame, choice4Frame;
	ImageView choice1Image, choice2Image, choice3Image, choice4Image;
	TextView choice1Text, choice2Text, choice3Text, choice4Text;
	ImageView choice1Overlay, choice2Overlay, choice3Overlay, choice4Overlay;
	TextView paintingQuestionText;
	TextView currentQuesNumText, numOfQuesText, quesTitleText, separatorText;
	
	/*
	 * Type of games: Find the painting 
	 */
	
	private char catCd;
	/**
	 * Number of questions, read from the NUM_CODE extra; it sizes answers and is the question
	 * total handed to ScoreUtil.
	 */
	private int numCd;
	/**
	 * Zero-based index into answers of the question on screen; the click listener advances it
	 * after a correct tap.
	 */
	private int currentQues = 0;
	/**
	 * Counts questions that had at least one wrong tap, not the total of wrong taps, because
	 * firstTry limits counting to one per question.
	 */
	private int numIncorrect = 0;
	private long startTime;
	private long endTime;
	private int scoreRaw = 0;
	private int scoreCalc;
	boolean firstTry = true; //allows only one incorrect per try
	private int[] answers; //holds the Id of the answer(painting)
	/**
	 * The candidates for the current question, answer included, in shuffled order; entry k is
	 * shown in frame k+1 and is checked by the listener against answers[currentQues].
	 */
	private ArrayList<PaintingObj> choiceArrayList = new ArrayList<PaintingObj>();
	
	/**
	 * Runs the delayed move to the next question, which keeps the correct overlay on screen for a
	 * moment first.
	 */
	private Handler mHandler = new Handler();
	
	public void onCreate( Bundle savedInstanceState )
	 {
	  super.onCreate(savedInstanceState);
	  context = this;
	  setContentView(R.layout.layout_find_painting);
	  
	  mDbHelper = new PaintingDatabase(this);
	  mDbHelper.open();
	  
	  /*
	   *  Initialize variables
	   */
	  choice1Frame = (FrameLayout)findViewById(R.id.choice_1_frame);
	  choice2Frame = (FrameLayout)findViewById(R.id.choice_2_frame);
	  choice3Frame = (FrameLayout)findViewById(R.id.choice_3_frame);
	  choice4Frame = (FrameLayout)findViewById(R.id.choice_4_frame);
	  
	  choice1Image = (ImageView)findViewById(R.id.choice_1_image);
	  choice2Image = (ImageView)findViewById(R.id.choice_2_image);
	  choice3Image = (ImageView)findViewById(R.id.choice_3_image);
	  choice4Image = (ImageView)findViewById(R.id.choice_4_image);
	  
	  choice1Text = (TextView)findViewById(R.id.choice_1_painting_name_text);
	  choice2Text = (TextView)findViewById(R.id.choice_2_painting_name_text);
	  choice3Text = (TextView)findViewById(R.id.choice_3_painting_name_text);
	  choice4Text = (TextView)findViewById(R.id.choice_4_painting_name_text);
	  
	  choice1Overlay = (ImageView)findViewById(R.id.choice_1_overlay);
	  choice2Overlay = (ImageView)findViewById(R.id.choice_2_overlay);
	  choice3Overlay = (ImageView)findViewById(R.id.choice_3_overlay);
	  choice4Overlay = (ImageView)findViewById(R.id.choice_4_overlay);
	  
	  paintingQuestionText = (TextView)findViewById(R.id.painting_question_text);
	  
	  currentQuesNumText = (TextView)findViewById(R.id.current_ques_num_text);
	  numOfQuesText = (TextView)findViewById(R.id.num_of_ques_text);
	  quesTitleText = (TextView)findViewById(R.id.ques_title_text);
	  separatorText = (TextView)findViewById(R.id.ques_separator_text);
	  
	  choice1Frame.setOnClickListener(frameClickListener);
	  choice2Frame.setOnClickListener(frameClickListener);
	  choice3Frame.setOnClickListener(frameClickListener);
	  choice4Frame.setOnClickListener(frameClickListener);
	  
	  setTheme();
	  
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
	  
	  // The name captions under the four images start hidden, so only the question text names the
	  // target.
	  choiceTextVisible(false);

	  numOfQuesText.setText("" + numCd);
	  
	  // One slot per question; getAnswerSet fills it before the first question is read.
	  answers = new int[numCd];
	  
	  // Timing starts before the first question is loaded, so loading time is part of the elapsed
	  // time later given to ScoreUtil.
	  startTime = System.currentTimeMillis();
	  
	  startQuiz();
	 }
	
	public void onResume() 
	{
		super.onResume();
		
	}
	
	/*
	 *  Intercept Back Button to display options
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    // Returning true for the back key consumes it, so the activity stays open until the player
	    // answers the dialog.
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
	        // Not cancelable, so touching outside the dialog or pressing back again does not
	        // dismiss it; only Yes or No closes it.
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
	 * Order matters: getAnswerSet must fill answers before getQuestion reads answers[currentQues].
	 */
	private void startQuiz()
	{
		resetFrames();
		getAnswerSet();
		getQuestion(currentQues);
	}
	
	private void getAnswerSet()
	{	
		Cursor c = mDbHelper.getAnswerSet(numCd, catCd);
		
		int size = c.getCount();
		
		if( c.moveToFirst() )
		{			
			// Copies each row's painting id in cursor order, so answers[i] is the answer to
			// question i+1.
			for( int i = 0; i < size; i++ )
			{
				answers[i] = c.getInt(PaintingDatabase.PAINTING_KEY_ID_COLUMN);
				c.moveToNext();
			}
		}
		
		c.close();
		
	}
	
	/**
	 * Builds one question: the answer painting for this index is added first, the wrong choices
	 * are then fetched relative to it and appended, and the list is shuffled. The parameter
	 * shadows the field of the same name, and every call shown passes the field's value.
	 */
	private void getQuestion( int currentQues )
	{
		Trace.d( TAG, "getQuestion(" + currentQues + ")" );
		
		// Cleared first so entries from the previous question do not stay at indices 0 to 3.
		choiceArrayList.clear();
		
		Cursor c = mDbHelper.getPainting(answers[currentQues]);
		
		if( c.moveToFirst() )
		{
			int id = c.getInt(PaintingDatabase.PAINTING_KEY_ID_COLUMN);
			String name = c.getString(PaintingDatabase.PAINTING_KEY_NAME_COLUMN);
			String fileName = c.getString(PaintingDatabase.PAINTING_KEY_FILENAME_COLUMN);
			String artist = c.getString(PaintingDatabase.PAINTING_KEY_ARTIST_COLUMN);
			String url = c.getString(PaintingDatabase.PAINTING_KEY_URL_COLUMN);
			
			PaintingObj painting = new PaintingObj( id, name, fileName, url );
			painting.setArtist(artist);
			
			displayPaintingQuestionText(painting);
			choiceArrayList.add(painting);
		}
		
		c.close();
		
		/*
		 * Get Three Wrong Answers
		 */
		c = mDbHelper.getThreeWrongAnswers(choiceArrayList.get(0), catCd);
		
		// Each returned row becomes another candidate appended after the answer, which is why the
		// answer could be read from index 0 just above.
		if( c.moveToFirst() )
		{
			do
			{
				int id = c.getInt(PaintingDatabase.PAINTING_KEY_ID_COLUMN);
				String name = c.getString(PaintingDatabase.PAINTING_KEY_NAME_COLUMN);
				String fileName = c.getString(PaintingDatabase.PAINTING_KEY_FILENAME_COLUMN);
				String artist = c.getString(PaintingDatabase.PAINTING_KEY_ARTIST_COLUMN);
				String url = c.getString(PaintingDatabase.PAINTING_KEY_URL_COLUMN);
				
				PaintingObj painting = new PaintingObj( id, name, fileName, url );
				painting.setArtist(artist);
				choiceArrayList.add(painting);
				
			} while (c.moveToNext());
		}
		
		c.close();
		
		// Shuffling moves the answer away from index 0; for example it may land at index 2 and so
		// in the third frame, and the listener then finds it by id, not by position.
		Collections.shuffle(choiceArrayList);
		
		displayChoices();
		// currentQues is zero-based, so index 0 is shown as question 1.
		currentQuesNumText.setText("" + (currentQues + 1));
	}
	
	/**
	 * Category 'A' asks by the artist; 'P' and every other code ask by the painting's name.
	 */
	private void displayPaintingQuestionText( PaintingObj painting )
	{
		switch(catCd)
		{
			case 'A':
				paintingQuestionText.setText( painting.getArtist() );
				break;
			case 'P':
				paintingQuestionText.setText( painting.getName() );
				break;
			default:
				paintingQuestionText.setText( painting.getName() );
				break;
		}
	}
	
	/**
	 * Needs at least four entries in choiceArrayList; entry k supplies the image and the caption
	 * of frame k+1.
	 */
	private void displayChoices()
	{
		choice1Image.setImageResource(choiceArrayList.get(0).getResourceId(this));
		choice2Image.setImageResource(choiceArrayList.get(1).getResourceId(this));
		choice3Image.setImageResource(choiceArrayList.get(2).getResourceId(this));
		choice4Image.setImageResource(choiceArrayList.get(3).getResourceId(this));
		
		choice1Text.setText(choiceArrayList.get(0).getName());
		choice2Text.setText(choiceArrayList.get(1).getName());
		choice3Text.setText(choiceArrayList.get(2).getName());
		choice4Text.setText(choiceArrayList.get(3).getName());
	}
	
	private void choiceTextVisible( boolean b )
	{
		if(b)
		{
			choice1Text.setVisibility(View.VISIBLE);
			choice2Text.setVisibility(View.VISIBLE);
			choice3Text.setVisibility(View.VISIBLE);
			choice4Text.setVisibility(View.VISIBLE);
		}
		else
		{
			choice1Text.setVisibility(View.INVISIBLE);
			choice2Text.setVisibility(View.INVISIBLE);
			choice3Text.setVisibility(View.INVISIBLE);
			choice4Text.setVisibility(View.INVISIBLE);
		}
	}
	
	private void setTheme()
	{
		/*
		 * Set Typeface
		 */
		Typeface tf = FontUtil.getTypeFace( this );
		
		paintingQuestionText.setTypeface(tf);
		
		currentQuesNumText.setTypeface(tf);
		numOfQuesText.setTypeface(tf);
		quesTitleText.setTypeface(tf);
		separatorText.setTypeface(tf);

		int color = FontUtil.getTextColor();
		
		paintingQuestionText.setTextColor(color);
		
		currentQuesNumText.setTextColor(color);
		numOfQuesText.setTextColor(color);
		quesTitleText.setTextColor(color);
		separatorText.setTextColor(color);
	}
	
	/**
	 * Prepares the frames for a new question by hiding every overlay, making every frame tappable
	 * again and re-arming the one-miss count.
	 */
	private void resetFrames()
	{
		choice1Overlay.setVisibility(View.INVISIBLE);
		choice1Frame.setClickable(true);
		choice2Overlay.setVisibility(View.INVISIBLE);
		choice2Frame.setClickable(true);
		choice3Overlay.setVisibility(View.INVISIBLE);
		choice3Frame.setClickable(true);
		choice4Overlay.setVisibility(View.INVISIBLE);
		choice4Frame.setClickable(true);
		
		firstTry = true;
	}
	
	/**
	 * Shared by all four frames, with the tapped view matched by id. A tapped frame shows a
	 * correct or wrong overlay and becomes unclickable, so the same wrong choice cannot be tapped
	 * twice.
	 */
	private View.OnClickListener frameClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	Trace.d(TAG, "frameClickListener.onClick");
        	boolean isCorrect = false;
        	int correctOverlay = R.drawable.overlay_correct;
        	int wrongOverlay = R.drawable.overlay_wrong;
        	
        	if(choice1Frame.getId() == v.getId()) //Guess #1 
        	{
        		// Correctness compares painting ids, since the shuffle leaves the answer at no
        		// fixed position.
        		if(answers[currentQues] == choiceArrayList.get(0).getId())
        		{
        			choice1Overlay.setImageResource(correctOverlay);
        			isCorrect = true;
        		}
        		else
        		{
        			choice1Overlay.setImageResource(wrongOverlay);
        		}
        		
        		choice1Overlay.setVisibility(View.VISIBLE);
        		choice1Frame.setClickable(false);
        		
        	}
        	else if(choice2Frame.getId() == v.getId()) //Guess #2 
        	{
        		if(answers[currentQues] == choiceArrayList.get(1).getId())
        		{
        			choice2Overlay.setImageResource(correctOverlay);
        			isCorrect = true;
        		}
        		else
        		{
        			choice2Overlay.setImageResource(wrongOverlay);
        		}
        		
        		choice2Overlay.setVisibility(View.VISIBLE);
        		choice2Frame.setClickable(false);
        	}
        	else if(choice3Frame.getId() == v.getId()) //Guess #3 
        	{
        		if(answers[currentQues] == choiceArrayList.get(2).getId())
        		{
        			choice3Overlay.setImageResource(correctOverlay);
        			isCorrect = true;
        		}
        		else
        		{
        			choice3Overlay.setImageResource(wrongOverlay);
        		}
        		
        		choice3Overlay.setVisibility(View.VISIBLE);
        		choice3Frame.setClickable(false);
        	}
        	else if(choice4Frame.getId() == v.getId()) //Guess #4 
        	{
        		if(answers[currentQues] == choiceArrayList.get(3).getId())
        		{
        			choice4Overlay.setImageResource(correctOverlay);
        			isCorrect = true;
        		}
        		else
        		{
        			choice4Overlay.setImageResource(wrongOverlay);
        		}
        		
        		choice4Overlay.setVisibility(View.VISIBLE);
        		choice4Frame.setClickable(false);
        	}
        	else
        	{
        		Trace.d(TAG, "id mismatch");
        	}
        	
        	// After a correct tap all four frames are locked, so no further taps register during
        	// the 500 ms delay.
        	if( isCorrect )
        	{
        		choice1Frame.setClickable(false);
        		choice2Frame.setClickable(false);
        		choice3Frame.setClickable(false);
        		choice4Frame.setClickable(false);
        		
        		// Incremented before the delayed task is posted, so the task sees the next index;
        		// with numCd 10, the tenth correct answer makes it 10 and the task takes the score
        		// branch.
        		currentQues++;
        		
        		mHandler.postDelayed(new Runnable() {
                    public void run() {
                        if( currentQues < (answers.length) )
                        {
                        	resetFrames();
                    		getQuestion(currentQues);
                        }
                        else
                        {
                        	endTime = System.currentTimeMillis();
                        	
                            // Both scores are computed from the question count and numIncorrect;
                            // the calculated score also receives the start and end times.
                            scoreCalc = ScoreUtil.CalulateScore(startTime, endTime, numCd, numIncorrect);
                            scoreRaw = ScoreUtil.RawScore(numCd, numIncorrect);
                            
                            Trace.d(TAG, "Calcuated Score: " + scoreCalc);
                            Trace.d(TAG, "Raw Score: " + scoreRaw);
                            
							// Closed before leaving because no further questions will be read.
							mDbHelper.close();

                        	Intent i = new Intent(context, ScoreActivity.class);
                            
                            Bundle params = new Bundle();
                            // Extras for ScoreActivity use the keys GAME_CD and CAT_CD, which
                            // differ from the CAT_CODE key this activity reads.
                            params.putInt("GAME_CD", GAME_CD);
                            params.putChar("CAT_CD", catCd);
                            params.putInt("RAW_SCORE", scoreRaw);
                            params.putInt("CALC_SCORE", scoreCalc);
                            
                            i.putExtras(params);
                            startActivityForResult(i, SCORE_ACTIVITY);
                            
                            // Finishing removes the quiz from the back stack, so back from the
                            // score screen does not return to a finished quiz.
                            finish();
                        }
                    }
                }, 500);
        	}
        	else
        	{
        		// Only the first wrong tap on a question adds to numIncorrect. For example, wrong,
        		// wrong, then right adds 1, and resetFrames sets firstTry back to true for the
        		// next question.
        		if( firstTry )
        		{
        			firstTry = false;
        			numIncorrect ++;
        		}
        	}
        }
    };
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A pending next question or score screen would query the closed database.
		mHandler.removeCallbacksAndMessages(null);
		mDbHelper.close();
		
		unbindDrawables(findViewById(R.id.layout_find_painting));
		
		/*
		 *  Hint to garbage collector
		 */
        System.gc();
	}
	
	/*
	 *  Release drawable callbacks and child views of the layout
	 */
	private void unbindDrawables(View view) {
	    // Clearing the background callback stops the drawable from holding a reference back to its
	    // view.
	    if (view.getBackground() != null) {
	        view.getBackground().setCallback(null);
	    }
	    // Children are visited first and only then removed, so every descendant is unbound before
	    // its parent drops it.
	    if (view instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        ((ViewGroup) view).removeAllViews();
	    }
	}
	
}
