/*
 * Drives both quiz screens through ten questions in each category and checks the score-screen
 * intent they start. Before each test, readPaintings fills artistOf, a map from title to artist,
 * from the painting table. The play methods use the map to find which of four slots holds the
 * right answer. On question one they click the following slot first, then the right one, and check
 * the wrong or correct marking. advance steps the clock across the pause, and assertScoreScreen
 * checks the extras passed on.
 */
package com.brineria.paintings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineria.paintings.database.PaintingDatabase;

import java.util.concurrent.TimeUnit;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays each quiz through its ten questions, the first one wrong at the first try.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {
	/**
	 * Slot ids for the four choices, indexed 0 to 3. The find screen uses FRAMES, IMAGES, NAMES
	 * and OVERLAYS, and the name screen uses LAYOUTS, CHOICES and LETTERS.
	 */
	private static final int[] FRAMES = { R.id.choice_1_frame, R.id.choice_2_frame, R.id.choice_3_frame, R.id.choice_4_frame };
	private static final int[] IMAGES = { R.id.choice_1_image, R.id.choice_2_image, R.id.choice_3_image, R.id.choice_4_image };
	private static final int[] NAMES = { R.id.choice_1_painting_name_text, R.id.choice_2_painting_name_text, R.id.choice_3_painting_name_text, R.id.choice_4_painting_name_text };
	private static final int[] OVERLAYS = { R.id.choice_1_overlay, R.id.choice_2_overlay, R.id.choice_3_overlay, R.id.choice_4_overlay };
	private static final int[] LAYOUTS = { R.id.painting_name_choice_1_layout, R.id.painting_name_choice_2_layout, R.id.painting_name_choice_3_layout, R.id.painting_name_choice_4_layout };
	private static final int[] CHOICES = { R.id.painting_name_choice_1, R.id.painting_name_choice_2, R.id.painting_name_choice_3, R.id.painting_name_choice_4 };
	private static final int[] LETTERS = { R.id.painting_name_choice_a, R.id.painting_name_choice_b, R.id.painting_name_choice_c, R.id.painting_name_choice_d };

	/**
	 * Maps title to artist. If two rows shared a title, the later row would replace the earlier
	 * one.
	 */
	private final Map<String, String> artistOf = new HashMap<String, String>();

	@Before
	public void readPaintings() {
		PaintingDatabase db = new PaintingDatabase(RuntimeEnvironment.getApplication()).open();
		Cursor c = db.getAnswerSet(0);
		while (c.moveToNext())
			artistOf.put(c.getString(PaintingDatabase.PAINTING_KEY_NAME_COLUMN), c.getString(PaintingDatabase.PAINTING_KEY_ARTIST_COLUMN));
		c.close();
		db.close();
	}

	/**
	 * Carries the same two extras that MainActivity puts on a launch intent, with 10 questions.
	 * Other tests reuse it and may override NUM_CODE.
	 */
	static Intent game(Class<? extends Activity> activity, char cat) {
		Bundle params = new Bundle();
		params.putChar("CAT_CODE", cat);
		params.putInt("NUM_CODE", 10);
		return new Intent(RuntimeEnvironment.getApplication(), activity).putExtras(params);
	}

	@Test
	public void findThePaintingByTitle() {
		playFind('P');
	}

	@Test
	public void findThePaintingByPainter() {
		playFind('A');
	}

	@Test
	public void nameThePainting() {
		playName('P');
	}

	@Test
	public void nameThePainter() {
		playName('A');
	}

	private void playFind(char cat) {
		Activity a = Robolectric.buildActivity(FindPaintingActivity.class, game(FindPaintingActivity.class, cat)).setup().get();
		TextView prompt = a.findViewById(R.id.painting_question_text);
		for (int q = 0; q < 10; q++) {
			assertQuestion(a, q);
			String asked = prompt.getText().toString();
			// right stays -1 if no slot matches. In that case FRAMES[right] throws
			// ArrayIndexOutOfBoundsException and the test fails.
			int right = -1;
			Set<String> painters = new HashSet<String>();
			for (int i = 0; i < 4; i++) {
				String name = ((TextView) a.findViewById(NAMES[i])).getText().toString();
				painters.add(artistOf.get(name));
				// With 'A' the prompt shows a painter, so a slot is right when its painting's
				// artist matches. With 'P' a slot is right when its title matches.
				if (asked.equals(cat == 'A' ? artistOf.get(name) : name))
					right = i;
				assertNotNull(((ImageView) a.findViewById(IMAGES[i])).getDrawable());
			}
			if (cat == 'A') {
				assertTrue(artistOf.containsValue(asked));
				// Four distinct painters among the choices mean exactly one slot can match the
				// painter prompt.
				assertEquals(4, painters.size());
			}
			if (q == 0) {
				// The wrong pick is the slot after the right one, wrapping round, so right 3 gives
				// wrong 0. That slot must be marked wrong and become unclickable. This single miss
				// is why the raw score ends at 9.
				int wrong = (right + 1) % 4;
				a.findViewById(FRAMES[wrong]).performClick();
				assertOverlay(a, wrong, R.drawable.overlay_wrong);
				assertFalse(a.findViewById(FRAMES[wrong]).isClickable());
			}
			a.findViewById(FRAMES[right]).performClick();
			assertOverlay(a, right, R.drawable.overlay_correct);
			advance(a, q);
		}
		assertScoreScreen(a, 1, cat);
	}

	private void playName(char cat) {
		Activity a = Robolectric.buildActivity(NamePaintingActivity.class, game(NamePaintingActivity.class, cat)).setup().get();
		TextView caption = a.findViewById(R.id.painting_image_name_text);
		for (int q = 0; q < 10; q++) {
			assertQuestion(a, q);
			assertNotNull(((ImageView) a.findViewById(R.id.painting_image)).getDrawable());
			String title = caption.getText().toString();
			// With 'A' the caption still shows the title, so the expected choice is that
			// painting's artist, looked up in artistOf.
			String answer = cat == 'A' ? artistOf.get(title) : title;
			int right = -1;
			Set<String> shown = new HashSet<String>();
			for (int i = 0; i < 4; i++) {
				String choice = ((TextView) a.findViewById(CHOICES[i])).getText().toString();
				shown.add(choice);
				if (choice.equals(answer))
					right = i;
				// The choices must be painter names with 'A' and titles otherwise.
				assertTrue(cat == 'A' ? artistOf.containsValue(choice) : artistOf.containsKey(choice));
			}
			// Four different texts mean only one choice can equal the answer.
			assertEquals(4, shown.size());
			if (q == 0) {
				int wrong = (right + 1) % 4;
				a.findViewById(LAYOUTS[wrong]).performClick();
				assertChoiceColor(a, wrong, Color.RED);
				assertFalse(a.findViewById(LAYOUTS[wrong]).isClickable());
			}
			a.findViewById(LAYOUTS[right]).performClick();
			assertChoiceColor(a, right, Color.GREEN);
			advance(a, q);
		}
		assertScoreScreen(a, 2, cat);
	}

	private static void assertQuestion(Activity a, int q) {
		assertEquals("" + (q + 1), ((TextView) a.findViewById(R.id.current_ques_num_text)).getText().toString());
		assertEquals("10", ((TextView) a.findViewById(R.id.num_of_ques_text)).getText().toString());
	}

	private static void assertOverlay(Activity a, int slot, int drawable) {
		ImageView overlay = a.findViewById(OVERLAYS[slot]);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// getCreatedFromResId reports which drawable resource the overlay was loaded from, telling
		// the wrong mark from the correct one.
		assertEquals(drawable, shadowOf(overlay.getDrawable()).getCreatedFromResId());
	}

	private static void assertChoiceColor(Activity a, int slot, int color) {
		assertEquals(color, ((TextView) a.findViewById(CHOICES[slot])).getCurrentTextColor());
		assertEquals(color, ((TextView) a.findViewById(LETTERS[slot])).getCurrentTextColor());
	}

	/**
	 * The next question, or the score screen, comes only once the 500 ms pause is over.
	 */
	private static void advance(Activity a, int q) {
		// At 499 ms the old question number must still show, or for q = 9 the screen must not yet
		// be finishing. The last 1 ms reaches the 500 ms mark.
		ShadowLooper.idleMainLooper(499, TimeUnit.MILLISECONDS);
		if (q < 9)
			assertQuestion(a, q);
		else
			assertFalse(a.isFinishing());
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
	}

	private static void assertScoreScreen(Activity a, int game, char cat) {
		assertTrue(a.isFinishing());
		Intent score = shadowOf(a).getNextStartedActivity();
		assertEquals(ScoreActivity.class.getName(), score.getComponent().getClassName());
		assertEquals(game, score.getIntExtra("GAME_CD", 0));
		assertEquals(cat, score.getCharExtra("CAT_CD", ' '));
		// Ten questions with one first-try miss give RawScore(10, 1) = 9.
		assertEquals(9, score.getIntExtra("RAW_SCORE", 0));
		int points = score.getIntExtra("CALC_SCORE", 0);
		// For ten questions and raw 9, CalulateScore ranges from 900 with no time left to 900 +
		// 100 s × 10 = 1900 with all of it left.
		assertTrue("points " + points, points >= 900 && points <= 1900);
	}
}
