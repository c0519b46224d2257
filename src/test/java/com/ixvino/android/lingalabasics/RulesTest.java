/*
 * Checks rules of the data layer and of the result page under Robolectric. These cover how
 * SQLiteHelper.addLineToDbTable turns seed lines into entries, that the content provider rejects a
 * projection naming an unknown column, and how QuizResultActivity picks its title from the counts
 * of right and wrong answers. Each test starts the app process itself.
 */
package com.ixvino.android.lingalabasics;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.ixvino.android.lingalabasics.contentprovider.DictionaryContentProvider;
import com.ixvino.android.lingalabasics.db.SQLiteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Rules of the seed lines, the provider's projections and the quiz rating. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Returns meanings in _id order, which is insertion order, for an exact source-word match; the
	 * list is empty when nothing matches.
	 */
	private List<String> meanings(String word) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DictionaryContentProvider.CONTENT_URI_ENTRIES,
				new String[] { "meaning" }, "source_word=?", new String[] { word }, "_id");
		List<String> meanings = new ArrayList<String>();
		while (c.moveToNext())
			meanings.add(c.getString(0));
		c.close();
		return meanings;
	}

	@Test
	public void seedLinesSplitMeaningsOnSpacedDashesAndWordsOnSlashes() {
		AppTestSupport.startProcess();
		SQLiteHelper helper = new SQLiteHelper(RuntimeEnvironment.getApplication());
		// The spaced dash splits the line into two meanings, while the dash inside ndeko-mobali
		// stays part of its word.
		helper.addLineToDbTable("brother;;ndeko - ndeko-mobali;;0;", helper.getWritableDatabase());
		// The slash splits the source words, so looking up the second word alone finds komona.
		helper.addLineToDbTable("to see/to look at;;komona;;1;", helper.getWritableDatabase());
		// Neither this line nor the next leaves a row under star: this one's source word begins
		// with #, and the next has an empty meaning and no verb flag.
		helper.addLineToDbTable("# star;;monzoto;;0;", helper.getWritableDatabase());
		helper.addLineToDbTable("star;;", helper.getWritableDatabase());
		assertEquals(List.of("ndeko", "ndeko-mobali"), meanings("brother"));
		assertEquals(List.of("komona"), meanings("to look at"));
		assertEquals(List.of(), meanings("star"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void providerRefusesUnknownColumns() {
		AppTestSupport.startProcess();
		RuntimeEnvironment.getApplication().getContentResolver().query(DictionaryContentProvider.CONTENT_URI_ENTRIES,
				new String[] { "meaning", "password" }, null, null, null);
	}

	@Test
	public void quizRatingFollowsTheThresholds() {
		AppTestSupport.startProcess();
		// Pairs of right and wrong counts. No answers at all rates poor, as do 3 of 10; 4 of 10
		// rates not too bad, 5 of 10 great job and 8 of 10 excellent job.
		int[][] scores = { { 0, 0 }, { 3, 7 }, { 4, 6 }, { 5, 5 }, { 8, 2 } };
		int[] ratings = { R.string.poor, R.string.poor, R.string.not_too_bad, R.string.great_job, R.string.excellent_job };
		for (int i = 0; i < scores.length; i++) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuizResultActivity.class);
			intent.putExtra(Constants.KEY_QUIZ_NUMBER_OF_CORRECT_ANSWERS, scores[i][0]);
			intent.putExtra(Constants.KEY_QUIZ_NUMBER_OF_WRONG_ANSWERS, scores[i][1]);
			// Each pass builds a fresh result page from the intent extras alone.
			QuizResultActivity result = Robolectric.buildActivity(QuizResultActivity.class, intent).setup().get();
			assertEquals(result.getString(ratings[i]), ((TextView) result.findViewById(R.id.txt_result_title)).getText().toString());
		}
	}
}
