/*
 * Launcher screen that wires five buttons to the three game activities. Each click starts its
 * activity with a category code, 'P' or 'A', under CAT_CODE and the question count under NUM_CODE.
 * These are the same two extras that QuizTest.game builds when a test starts a game directly.
 */
package com.brineria.paintings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Launcher screen: one button for each game.
 */
public class MainActivity extends Activity {
	private static final int NUM_CODE = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main);

		// The find and name games each appear twice, once for paintings ('P') and once for
		// painters ('A'). Flashcards are offered only with 'P'.
		setGameButton(R.id.main_find_painting_button, FindPaintingActivity.class, 'P');
		setGameButton(R.id.main_find_painter_button, FindPaintingActivity.class, 'A');
		setGameButton(R.id.main_name_painting_button, NamePaintingActivity.class, 'P');
		setGameButton(R.id.main_name_painter_button, NamePaintingActivity.class, 'A');
		setGameButton(R.id.main_flashcards_button, FlashcardSlideActivity.class, 'P');
	}

	/**
	 * The anonymous listener captures game and catCd, so each button keeps its own target and
	 * category. NUM_CODE is the same fixed 10 for every button.
	 */
	private void setGameButton(int buttonId, final Class<?> game, final char catCd) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this, game);
				Bundle params = new Bundle();
				params.putChar("CAT_CODE", catCd);
				params.putInt("NUM_CODE", NUM_CODE);
				i.putExtras(params);
				startActivity(i);
			}
		});
	}
}
