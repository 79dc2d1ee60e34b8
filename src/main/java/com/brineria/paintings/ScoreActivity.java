/*
 * Score screen. onCreate opens a PaintingDatabase, reads the game code, category, raw score and
 * calculated points from the intent extras, shows them, and lists the stored top five for that
 * game and category. The save listener inserts the result under the typed name, disables the save
 * button and redraws the list from the database. The connection opened in onCreate serves both the
 * list and the listener until onDestroy closes it.
 */
package com.brineria.paintings;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brineria.paintings.database.PaintingDatabase;
import com.brineria.paintings.util.FontUtil;
import com.brineria.paintings.util.Trace;

/**
 * Score screen shown at the end of a quiz: the result, a name to save it under, and the top five
 * scores of that game and category.
 */
public class ScoreActivity extends Activity {
	private static final String TAG = "ScoreActivity.java";

	private PaintingDatabase mDbHelper;

	private int gameCd;
	private char catCd;
	private int scoreRaw;
	private int scoreCalc;

	TextView gameText, rawScoreText, pointsText, top5TitleText, top5Text;
	EditText nameEdit;
	Button saveButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_score);

		mDbHelper = new PaintingDatabase(this);
		// The connection must stay open for the whole life of the screen, because showTop5Scores
		// and the save listener both use it after onCreate returns.
		mDbHelper.open();

		gameText = (TextView) findViewById(R.id.score_game_text);
		rawScoreText = (TextView) findViewById(R.id.score_raw_text);
		pointsText = (TextView) findViewById(R.id.score_points_text);
		top5TitleText = (TextView) findViewById(R.id.score_top5_title);
		top5Text = (TextView) findViewById(R.id.score_top5_text);
		nameEdit = (EditText) findViewById(R.id.score_name_edit);
		saveButton = (Button) findViewById(R.id.score_save_button);

		saveButton.setOnClickListener(saveClickListener);

		// This must run after the findViewById calls above, since it styles those fields. nameEdit
		// and saveButton are not styled.
		setTheme();

		Bundle params = getIntent().getExtras();
		if (params != null) {
			gameCd = params.getInt("GAME_CD");
			catCd = params.getChar("CAT_CD");
			scoreRaw = params.getInt("RAW_SCORE");
			scoreCalc = params.getInt("CALC_SCORE");
		}
		Trace.d(TAG, "gameCd: " + gameCd + " catCd: " + catCd);

		gameText.setText(getGameName());
		rawScoreText.setText(getString(R.string.score_raw, scoreRaw));
		pointsText.setText(getString(R.string.score_points, scoreCalc));

		showTop5Scores();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDbHelper.close();
	}

	/**
	 * Game 1 is Find the painting and game 2 Name the painting; category 'A' plays the painters.
	 */
	private int getGameName() {
		// Any code other than 1 gets a name string, and any category other than 'A' gets a
		// painting string.
		if (gameCd == 1)
			return catCd == 'A' ? R.string.game_find_painter : R.string.game_find_painting;
		return catCd == 'A' ? R.string.game_name_painter : R.string.game_name_painting;
	}

	private void showTop5Scores() {
		StringBuilder rows = new StringBuilder();
		// Each row becomes the name, two spaces, the points and a newline, in the cursor's order.
		// Trimming drops the last newline, so Bob 1500 then Ann 1200 gives "Bob  1500\nAnn  1200",
		// and an empty table gives empty text.
		Cursor c = mDbHelper.getTop5Scores(gameCd, catCd);
		while (c.moveToNext()) {
			rows.append(c.getString(PaintingDatabase.SCORE_KEY_NAME_COLUMN)).append("  ")
					.append(c.getInt(PaintingDatabase.SCORE_KEY_POINTS_COLUMN)).append('\n');
		}
		c.close();
		top5Text.setText(rows.toString().trim());
	}

	private void setTheme() {
		Typeface tf = FontUtil.getTypeFace(this);
		int color = FontUtil.getTextColor();
		for (TextView t : new TextView[] { gameText, rawScoreText, pointsText, top5TitleText, top5Text }) {
			t.setTypeface(tf);
			t.setTextColor(color);
		}
	}

	/**
	 * Saves the result once under the given name; an empty name saves nothing.
	 */
	private View.OnClickListener saveClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Trimming means a name made only of spaces counts as empty and takes the toast path.
			String name = nameEdit.getText().toString().trim();
			if (name.length() == 0) {
				Toast.makeText(ScoreActivity.this, R.string.score_name_needed, Toast.LENGTH_SHORT).show();
				return;
			}
			mDbHelper.insertScore(gameCd, catCd, name, scoreCalc, scoreRaw);
			// The button is disabled after one save, so a second click cannot store the same
			// result again. The list is then re-queried so the new row shows if it ranks in the
			// top five.
			saveButton.setEnabled(false);
			showTop5Scores();
		}
	};
}
