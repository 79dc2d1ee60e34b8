/*
 * Robolectric tests for the launcher and for leaving a game. The first test clicks each launcher
 * button and checks the started intent's class, category and question count. The second starts
 * each game, presses back, and checks that the dialog's negative button keeps the game while the
 * positive one finishes it. It then destroys the activity and uses databaseOpen to check, by
 * reflection, that the activity's connection and each card's connection are closed.
 */
package com.brineria.paintings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;

import com.brineria.paintings.database.PaintingDatabase;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void eachButtonStartsItsGame() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Each row mirrors a setGameButton call in MainActivity: the button id, the expected
		// activity class and the expected category.
		Object[][] buttons = {
				{ R.id.main_find_painting_button, FindPaintingActivity.class, 'P' },
				{ R.id.main_find_painter_button, FindPaintingActivity.class, 'A' },
				{ R.id.main_name_painting_button, NamePaintingActivity.class, 'P' },
				{ R.id.main_name_painter_button, NamePaintingActivity.class, 'A' },
				{ R.id.main_flashcards_button, FlashcardSlideActivity.class, 'P' } };
		for (Object[] button : buttons) {
			main.findViewById((Integer) button[0]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass of the loop sees
			// only its own button's start.
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) button[1]).getName(), started.getComponent().getClassName());
			assertEquals(button[2], started.getCharExtra("CAT_CODE", ' '));
			// MainActivity sends its fixed NUM_CODE, 10, for every game.
			assertEquals(10, started.getIntExtra("NUM_CODE", 0));
		}
	}

	/**
	 * Whether the PaintingDatabase that a screen or card keeps in mDbHelper still holds an open connection.
	 */
	private static boolean databaseOpen(Object owner) throws Exception {
		// getDeclaredField finds only fields declared on that exact class, so both mDbHelper and
		// mPaintingDb must be declared by name there. Otherwise this throws NoSuchFieldException.
		Field helper = owner.getClass().getDeclaredField("mDbHelper");
		helper.setAccessible(true);
		Field connection = PaintingDatabase.class.getDeclaredField("mPaintingDb");
		connection.setAccessible(true);
		return ((SQLiteDatabase) connection.get(helper.get(owner))).isOpen();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void backAsksBeforeLeavingEachGame() throws Exception {
		for (Class<?> game : new Class<?>[] { FindPaintingActivity.class, NamePaintingActivity.class, FlashcardSlideActivity.class }) {
			Class<? extends Activity> type = (Class<? extends Activity>) game;
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, QuizTest.game(type, 'P')).setup();
			Activity a = controller.get();
			// The fragments are captured while the game is running, so they can still be checked
			// after the activity is destroyed.
			List<android.app.Fragment> cards = a.getFragmentManager().getFragments();

			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals("Are you sure you want to exit?", shadowOf(dialog).getTitle().toString());
			// The negative answer must dismiss the dialog, after the looper runs the dismissal,
			// and must leave the game running.
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertFalse(dialog.isShowing());
			assertFalse(a.isFinishing());

			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertTrue(a.isFinishing());

			// Leaving closes the game's database and each card's.
			controller.pause().stop().destroy();
			assertFalse(databaseOpen(a));
			for (Object card : cards)
				assertFalse(databaseOpen(card));
		}
	}
}
