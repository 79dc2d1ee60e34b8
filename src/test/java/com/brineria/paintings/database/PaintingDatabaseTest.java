/*
 * Robolectric tests of PaintingDatabase against the painting asset and the score table, each with
 * a connection opened in open and closed in close. They check that opening loads all 14 paintings
 * and the first painting's fields, and that a rerun upgrade rebuilds both tables. They also check
 * that wrong answers for a painter come from three other painters, that the top five is kept per
 * game and category in points order, and what each delete call returns.
 */
package com.brineria.paintings.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.brineria.paintings.obj.PaintingObj;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaintingDatabaseTest {
	private PaintingDatabase db;

	@Before
	public void open() {
		db = new PaintingDatabase(RuntimeEnvironment.getApplication()).open();
	}

	@After
	public void close() {
		db.close();
	}

	@Test
	public void openLoadsEveryPaintingOfTheAsset() {
		Cursor all = db.getAnswerSet(0);
		// getAnswerSet(0) returns all 14 rows, while getAnswerSet(10, 'P') below must return 10
		// distinct ids.
		assertEquals(14, all.getCount());
		all.close();

		Cursor c = db.getPainting(1);
		assertTrue(c.moveToFirst());
		assertEquals("Mona Lisa", c.getString(PaintingDatabase.PAINTING_KEY_NAME_COLUMN));
		assertEquals("mona_lisa", c.getString(PaintingDatabase.PAINTING_KEY_FILENAME_COLUMN));
		assertEquals("Leonardo da Vinci", c.getString(PaintingDatabase.PAINTING_KEY_ARTIST_COLUMN));
		assertEquals("Louvre, Paris", c.getString(PaintingDatabase.PAINTING_KEY_LOCATION_COLUMN));
		assertEquals("https://en.wikipedia.org/wiki/Mona_Lisa", c.getString(PaintingDatabase.PAINTING_KEY_URL_COLUMN));
		c.close();
		// An id with no row gives an empty cursor rather than an exception.
		assertEquals(0, db.getPainting(99).getCount());

		Cursor set = db.getAnswerSet(10, 'P');
		Set<Integer> ids = new HashSet<Integer>();
		while (set.moveToNext())
			ids.add(set.getInt(PaintingDatabase.PAINTING_KEY_ID_COLUMN));
		set.close();
		assertEquals(10, ids.size());
	}

	@Test
	public void upgradeBuildsBothTablesAgain() throws Exception {
		// The helper is a private field, reached by reflection. Calling onUpgrade directly from
		// version 1 to 2 must leave both the painting table and the score table working.
		Field field = PaintingDatabase.class.getDeclaredField("mDatabaseHelper");
		field.setAccessible(true);
		SQLiteOpenHelper helper = (SQLiteOpenHelper) field.get(db);
		helper.onUpgrade(helper.getWritableDatabase(), 1, 2);

		Cursor all = db.getAnswerSet(0);
		assertEquals(14, all.getCount());
		all.close();
		assertTrue(db.insertScore(1, 'P', "a", 100, 1) > 0);
	}

	@Test
	public void wrongAnswersForPaintersAreThreeOtherPainters() {
		Cursor c = db.getPainting(1);
		c.moveToFirst();
		// The four-argument constructor leaves artist null, so setArtist supplies it before
		// getThreeWrongAnswers reads it.
		PaintingObj painting = new PaintingObj(c.getInt(PaintingDatabase.PAINTING_KEY_ID_COLUMN), c.getString(PaintingDatabase.PAINTING_KEY_NAME_COLUMN),
				c.getString(PaintingDatabase.PAINTING_KEY_FILENAME_COLUMN), c.getString(PaintingDatabase.PAINTING_KEY_URL_COLUMN));
		painting.setArtist(c.getString(PaintingDatabase.PAINTING_KEY_ARTIST_COLUMN));
		c.close();

		// Repeated five times, so the rule must hold on every call and not on one chance result.
		for (int run = 0; run < 5; run++) {
			Cursor wrong = db.getThreeWrongAnswers(painting, 'A');
			Set<String> artists = new HashSet<String>();
			while (wrong.moveToNext()) {
				assertNotEquals(1, wrong.getInt(PaintingDatabase.PAINTING_KEY_ID_COLUMN));
				artists.add(wrong.getString(PaintingDatabase.PAINTING_KEY_ARTIST_COLUMN));
			}
			assertEquals(3, wrong.getCount());
			wrong.close();
			assertEquals(3, artists.size());
			assertFalse(artists.contains("Leonardo da Vinci"));
		}
	}

	@Test
	public void topFiveIsHighestFirstForOneGameAndCategory() {
		// Six scores from 100 to 600 are stored for game 1 'P'. Only 600 down to 200 may come
		// back, so 100 drops out.
		for (int points = 100; points <= 600; points += 100)
			db.insertScore(1, 'P', "p" + points, points, points / 100);
		db.insertScore(1, 'A', "other category", 5000, 10);
		db.insertScore(2, 'P', "other game", 5000, 10);

		// Asked with lower-case 'p', the query still returns the five 'P' rows, so this category
		// match ignores case. The 5000-point rows of the other category and the other game must
		// not appear.
		Cursor c = db.getTop5Scores(1, 'p');
		assertEquals(5, c.getCount());
		int last = Integer.MAX_VALUE;
		while (c.moveToNext()) {
			int points = c.getInt(PaintingDatabase.SCORE_KEY_POINTS_COLUMN);
			assertTrue(points < last && points >= 200);
			assertEquals("p" + points, c.getString(PaintingDatabase.SCORE_KEY_NAME_COLUMN));
			assertEquals(points / 100, c.getInt(PaintingDatabase.SCORE_KEY_SCORE_COLUMN));
			last = points;
		}
		c.close();
	}

	@Test
	public void deletesFollowTheirRules() {
		db.insertScore(1, 'P', "a", 100, 1);
		db.insertScore(1, 'A', "b", 100, 1);

		// With 'p', deleteHighScores removes nothing and returns false, although getTop5Scores
		// matched 'p' above. Only 'P' deletes the row.
		assertFalse(db.deleteHighScores(1, 'p'));
		assertTrue(db.deleteHighScores(1, 'P'));
		assertEquals(0, db.getTop5Scores(1, 'P').getCount());
		assertEquals(1, db.getTop5Scores(1, 'A').getCount());

		// deleteAllScores returns true when it removed rows and false when the table was already
		// empty.
		assertTrue(db.deleteAllScores());
		assertEquals(0, db.getTop5Scores(1, 'A').getCount());
		assertFalse(db.deleteAllScores());
	}
}
