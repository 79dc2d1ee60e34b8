/*
 * Robolectric test that starts the flashcard screen with three cards and drives it. It checks the
 * opening toast and the card counter, and that tapping the image reveals the info layout. It
 * checks that the shown title, artist, location and link match a row of the painting table, that
 * paging moves the counter, and that the first menu item finishes the activity. currentPage picks
 * the visible card's view out of the pager's children.
 */
package com.brineria.paintings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.view.Menu;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.brineria.paintings.database.PaintingDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FlashcardTest {
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * The page view of the pager's current card: the one whose left edge is where the pager has scrolled to.
	 */
	private static View currentPage(ViewPager pager) {
		// The pager holds more than one page view at a time, so the child order alone does not say
		// which card is showing. The page whose left edge equals the pager's scroll offset is the
		// current one.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() == pager.getScrollX())
				return page;
		}
		throw new AssertionError("no page at " + pager.getScrollX());
	}

	@Test
	public void cardsSwipeRevealAndEndGame() {
		// QuizTest.game sets NUM_CODE to 10, and the second putExtra replaces it with 3, so the
		// pager must offer exactly three cards.
		Activity a = Robolectric.buildActivity(FlashcardSlideActivity.class, QuizTest.game(FlashcardSlideActivity.class, 'P')
				.putExtra("NUM_CODE", 3)).setup().visible().get();
		assertEquals(a.getString(R.string.flashcard_toast), ShadowToast.getTextOfLatestToast());
		ViewPager pager = a.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		// The current-card text begins with a no-break space before the number.
		assertEquals("\u00A01", text(a.getWindow().getDecorView(), R.id.current_card_num_text));
		assertEquals("3", text(a.getWindow().getDecorView(), R.id.num_of_cards_text));

		View card = currentPage(pager);
		assertEquals(View.INVISIBLE, card.findViewById(R.id.flashcard_painting_info_layout).getVisibility());
		card.findViewById(R.id.flashcard_painting_image).performClick();
		assertEquals(View.VISIBLE, card.findViewById(R.id.flashcard_painting_info_layout).getVisibility());
		assertEquals(View.INVISIBLE, card.findViewById(R.id.flashcard_painting_name_hidden).getVisibility());

		PaintingDatabase db = new PaintingDatabase(a).open();
		// getAnswerSet(0) yields every painting here, as PaintingDatabaseTest counts 14 rows from
		// it. The loop looks for the row whose title the card shows, and the !found check stops it
		// at the first match.
		Cursor c = db.getAnswerSet(0);
		boolean found = false;
		while (c.moveToNext() && !found) {
			found = c.getString(PaintingDatabase.PAINTING_KEY_NAME_COLUMN).equals(text(card, R.id.flashcard_painting_name));
			if (found) {
				assertEquals(c.getString(PaintingDatabase.PAINTING_KEY_ARTIST_COLUMN), text(card, R.id.flashcard_painting_artist));
				assertEquals(c.getString(PaintingDatabase.PAINTING_KEY_LOCATION_COLUMN), text(card, R.id.flashcard_painting_location));
				// The link is a Spanned text. Its visible text must be the flashcard link label,
				// and its URLSpan target must be the row's url.
				Spanned link = (Spanned) ((TextView) card.findViewById(R.id.flashcard_painting_url_title)).getText();
				assertEquals(a.getString(R.string.painting_flashcard_url), link.toString().trim());
				assertEquals(c.getString(PaintingDatabase.PAINTING_KEY_URL_COLUMN), link.getSpans(0, link.length(), URLSpan.class)[0].getURL());
			}
		}
		c.close();
		assertTrue(found);

		pager.setCurrentItem(1);
		// Idling runs the work the page change posted to the main thread, so the counter shows 2
		// before it is read.
		ShadowLooper.idleMainLooper();
		assertEquals("\u00A02", text(a.getWindow().getDecorView(), R.id.current_card_num_text));

		assertEquals(a.getString(R.string.menu_end_game), shadowOf(a).getOptionsMenu().findItem(Menu.FIRST).getTitle().toString());
		// The end-game entry is the menu item with id Menu.FIRST, and clicking it must finish the
		// activity.
		shadowOf(a).clickMenuItem(Menu.FIRST);
		assertTrue(a.isFinishing());
	}
}
