/*
 * Robolectric tests for the score screen. scoreScreen starts it with name-the-painter extras (game
 * 2, 'A', raw 9) and the given points. One test stores a score first, checks the labels and the
 * top-five text, then saves under a name and checks the new row's place and the disabled button.
 * The other checks that a blank name only raises a toast and stores nothing.
 */
package com.brineria.paintings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.brineria.paintings.database.PaintingDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScoreActivityTest {
	private static Activity scoreScreen(int points) {
		Bundle params = new Bundle();
		params.putInt("GAME_CD", 2);
		params.putChar("CAT_CD", 'A');
		params.putInt("RAW_SCORE", 9);
		params.putInt("CALC_SCORE", points);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ScoreActivity.class).putExtras(params);
		return Robolectric.buildActivity(ScoreActivity.class, i).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void savedScoreIsListedInTheTopFive() {
		// Inserted before the activity starts, so the top-five query in onCreate already lists it.
		new PaintingDatabase(RuntimeEnvironment.getApplication()).open().insertScore(2, 'A', "Ann", 1200, 9);
		Activity a = scoreScreen(1500);
		assertEquals("Name the painter", text(a, R.id.score_game_text));
		assertTrue(text(a, R.id.score_raw_text).contains("9"));
		assertTrue(text(a, R.id.score_points_text).contains("1500"));
		assertEquals("Ann  1200", text(a, R.id.score_top5_text));

		((EditText) a.findViewById(R.id.score_name_edit)).setText("Bob");
		a.findViewById(R.id.score_save_button).performClick();
		// The list is rebuilt after saving, and 1500 showing above 1200 means higher points come
		// first.
		assertEquals("Bob  1500\nAnn  1200", text(a, R.id.score_top5_text));
		assertFalse(a.findViewById(R.id.score_save_button).isEnabled());
	}

	@Test
	public void emptyNameSavesNothing() {
		Activity a = scoreScreen(1500);
		((EditText) a.findViewById(R.id.score_name_edit)).setText("  ");
		a.findViewById(R.id.score_save_button).performClick();
		assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
		assertTrue(a.findViewById(R.id.score_save_button).isEnabled());
		// This test inserts no score itself, so any row for game 2 and 'A' could only have come
		// from the save click.
		assertEquals(0, new PaintingDatabase(a).open().getTop5Scores(2, 'A').getCount());
	}
}
