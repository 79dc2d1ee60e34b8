package com.brineria.paintings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void eachButtonStartsItsGame() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Object[][] buttons = {
				{ R.id.main_find_painting_button, FindPaintingActivity.class, 'P' },
				{ R.id.main_find_painter_button, FindPaintingActivity.class, 'A' },
				{ R.id.main_name_painting_button, NamePaintingActivity.class, 'P' },
				{ R.id.main_name_painter_button, NamePaintingActivity.class, 'A' },
				{ R.id.main_flashcards_button, FlashcardSlideActivity.class, 'P' } };
		for (Object[] button : buttons) {
			main.findViewById((Integer) button[0]).performClick();
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) button[1]).getName(), started.getComponent().getClassName());
			assertEquals(button[2], started.getCharExtra("CAT_CODE", ' '));
			assertEquals(10, started.getIntExtra("NUM_CODE", 0));
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void backAsksBeforeLeavingEachGame() {
		for (Class<?> game : new Class<?>[] { FindPaintingActivity.class, NamePaintingActivity.class, FlashcardSlideActivity.class }) {
			Class<? extends Activity> type = (Class<? extends Activity>) game;
			Activity a = Robolectric.buildActivity(type, QuizTest.game(type, 'P')).setup().get();

			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals("Are you sure you want to exit?", shadowOf(dialog).getTitle().toString());
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertFalse(dialog.isShowing());
			assertFalse(a.isFinishing());

			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertTrue(a.isFinishing());
		}
	}
}
