/*
 * Drives the quiz under Robolectric. Each test opens the entries list and picks the quiz from its
 * options menu. Each QuizQuestionActivity is built from the intent that the previous screen
 * recorded, and the latest controller is kept in shown. A question is read by parsing its question
 * line. Its right answer is found by reading the activity's static correctAnswerIdx through
 * reflection and checking it against the dictionary content provider. The tests cover a full
 * ten-question run to the result page, the feedback for empty, wrong and right answers, and the
 * swapped-language quiz.
 */
package com.ixvino.android.lingalabasics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvino.android.lingalabasics.contentprovider.DictionaryContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The quiz started from the entries list's options menu, to its result page. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

	/**
	 * CHECKS and TEXTS are parallel. Index i names the tick box and the answer text of choice slot
	 * i, 0 to 3, which is the slot numbering that correctAnswerIdx uses.
	 */
	private static final int[] CHECKS = { R.id.question_checkBox_1, R.id.question_checkBox_2, R.id.question_checkBox_3, R.id.question_checkBox_4 };
	private static final int[] TEXTS = { R.id.question_answerText_1, R.id.question_answerText_2, R.id.question_answerText_3, R.id.question_answerText_4 };
	/**
	 * Group 1 is the question number out of ten, group 2 the asked word and group 3 a one-word
	 * language name. For example, a line asking "to see" in Lingala as question 3 gives 3, to see
	 * and Lingala.
	 */
	private static final Pattern QUESTION = Pattern.compile("Question (\\d+)/10: How do you say \"(.*)\" in (\\w+)\\?");

	/**
	 * The entries list that every quiz starts from; its content resolver serves the dictionary
	 * checks.
	 */
	private DictionaryEntriesActivity start;
	/**
	 * Replaced by each startQuiz or next call, so lifecycle calls on it reach only the question
	 * now on screen.
	 */
	private ActivityController<QuizQuestionActivity> shown;

	@Before
	public void startApp() {
		AppTestSupport.startProcess();
		start = AppTestSupport.startEntries(null);
	}

	private QuizQuestionActivity startQuiz() {
		// Clicking the item only records the started intent in the shadow, so the question
		// activity is built from that intent by hand.
		shadowOf(start).clickMenuItem(EntriesListFragment.QUIZ_ID);
		shown = Robolectric.buildActivity(QuizQuestionActivity.class, shadowOf(start).getNextStartedActivity()).setup();
		return shown.get();
	}

	private QuizQuestionActivity next(QuizQuestionActivity question) {
		// Each question starts the next one itself, after Next or a swipe, so the next screen is
		// built from the intent that the current question recorded.
		shown = Robolectric.buildActivity(QuizQuestionActivity.class, shadowOf(question).getNextStartedActivity()).setup();
		return shown.get();
	}

	/** The asked word's question line parts: number, word, language. */
	private static Matcher question(QuizQuestionActivity question) {
		Matcher m = QUESTION.matcher(((TextView) question.findViewById(R.id.question_view_question)).getText());
		// matches() must succeed before groups can be read; a failure here means the question line
		// is off the expected format.
		assertTrue(m.matches());
		return m;
	}

	/**
	 * The slot that the quiz counts as right, checking that it holds a meaning of the asked word and
	 * that all four choices are of the asked word's kind (verb or not).
	 */
	private int rightSlot(QuizQuestionActivity question, String askedColumn, String answerColumn) throws Exception {
		Field correctAnswerIdx = QuizQuestionActivity.class.getDeclaredField("correctAnswerIdx");
		correctAnswerIdx.setAccessible(true);
		// getInt(null) reads a static field, so the slot belongs to the class and reflects the
		// question that was set up last.
		int slot = correctAnswerIdx.getInt(null);
		Set<String> answers = new HashSet<String>();
		int isVerb = -1;
		// One word can have several meanings, so every row whose asked column equals the asked
		// word adds its answer, lower-cased to match choice(). isVerb ends as the flag of the last
		// row read.
		Cursor c = start.getContentResolver().query(DictionaryContentProvider.CONTENT_URI_ENTRIES, new String[] { answerColumn, "is_verb" },
				askedColumn + "=?", new String[] { question(question).group(2) }, null);
		while (c.moveToNext()) {
			answers.add(c.getString(0).toLowerCase());
			isVerb = c.getInt(1);
		}
		c.close();
		assertTrue(answers.contains(choice(question, slot)));
		for (int i = 0; i < 4; i++) {
			// The choice is already lower-cased and lower() is applied to the column, so the
			// lookup ignores case. moveToFirst asserts that the choice exists in the dictionary,
			// and only its first row's is_verb is compared.
			c = start.getContentResolver().query(DictionaryContentProvider.CONTENT_URI_ENTRIES, new String[] { "is_verb" },
					"lower(" + answerColumn + ")=?", new String[] { choice(question, i) }, null);
			assertTrue(c.moveToFirst());
			assertEquals(isVerb, c.getInt(0));
			c.close();
		}
		return slot;
	}

	private static String choice(QuizQuestionActivity question, int slot) {
		return ((TextView) question.findViewById(TEXTS[slot])).getText().toString().toLowerCase();
	}

	@Test
	public void tenQuestionsLeadToTheResultPage() throws Exception {
		QuizQuestionActivity question = startQuiz();
		for (int n = 1; n <= 10; n++) {
			assertEquals(String.valueOf(n), question(question).group(1));
			assertEquals("Lingala", question(question).group(3));
			int right = rightSlot(question, "source_word", "meaning");
			// Seven right answers, then three with a wrong choice ticked beside the right one, before it
			// where there is room.
			((CheckBox) question.findViewById(CHECKS[right])).setChecked(true);
			if (n > 7)
				((CheckBox) question.findViewById(CHECKS[right == 0 ? 1 : 0])).setChecked(true);
			question.findViewById(R.id.question_enter).performClick();
			// The tenth Enter leads straight to the result page, so no Next is pressed and no
			// further question is built.
			if (n == 10)
				break;
			assertTrue(question.findViewById(R.id.question_next).isEnabled());
			if (n == 1)
				AppTestSupport.swipe(question.findViewById(R.id.main_container), 300, 50);
			else
				question.findViewById(R.id.question_next).performClick();
			question = next(question);
		}
		// The result page is started by the last question, so its intent is read from that
		// activity.
		Intent resultIntent = shadowOf(question).getNextStartedActivity();
		assertEquals(QuizResultActivity.class.getName(), resultIntent.getComponent().getClassName());
		QuizResultActivity result = Robolectric.buildActivity(QuizResultActivity.class, resultIntent).setup().get();
		assertEquals(result.getString(R.string.great_job), ((TextView) result.findViewById(R.id.txt_result_title)).getText().toString());
		// Rounds 1 to 7 count as right and rounds 8 to 10 count as wrong because of the extra
		// tick, which gives 7 of 10, or 70.0%.
		assertEquals("Your score: 7/10 = 70.0%", ((TextView) result.findViewById(R.id.txt_result_summary)).getText().toString());

		result.findViewById(R.id.result_back).performClick();
		assertTrue(result.isFinishing());
		result.findViewById(R.id.result_restart).performClick();
		Intent restart = shadowOf(result).getNextStartedActivity();
		// The default of 0 tells an absent extra apart from the -1 that restart is expected to
		// send.
		assertEquals(-1, restart.getIntExtra(Constants.KEY_QUIZ_CURRENT_QUESTION_IDX, 0));
	}

	@Test
	public void enterWithoutChoiceCountsNothingAndChoicesAreColoured() throws Exception {
		QuizQuestionActivity question = startQuiz();
		question.findViewById(R.id.question_enter).performClick();
		assertEquals(question.getString(R.string.err_select_at_least_one_choice), ShadowToast.getTextOfLatestToast());
		assertFalse(question.findViewById(R.id.question_next).isEnabled());
		assertTrue(question.findViewById(R.id.question_enter).isEnabled());

		int right = rightSlot(question, "source_word", "meaning");
		// Always a different slot than the right one; for example, right 3 gives wrong 0.
		int wrong = (right + 1) % 4;
		((CheckBox) question.findViewById(CHECKS[wrong])).setChecked(true);
		question.findViewById(R.id.question_enter).performClick();
		assertEquals(question.getString(R.string.sorry_wrong_answer), ShadowToast.getTextOfLatestToast());
		assertEquals(Color.RED, ((TextView) question.findViewById(TEXTS[wrong])).getCurrentTextColor());
		// After a wrong answer the right choice is shown in red as well.
		assertEquals(Color.RED, ((TextView) question.findViewById(TEXTS[right])).getCurrentTextColor());

		question.findViewById(R.id.question_next).performClick();
		question = next(question);
		right = rightSlot(question, "source_word", "meaning");
		((CheckBox) question.findViewById(CHECKS[right])).setChecked(true);
		question.findViewById(R.id.question_enter).performClick();
		assertEquals(question.getString(R.string.great_job) + "!", ShadowToast.getTextOfLatestToast());
		assertEquals(Color.GREEN, ((TextView) question.findViewById(TEXTS[right])).getCurrentTextColor());

		question.findViewById(R.id.question_back).performClick();
		// One wrong and one right answer gives 1/2, so the earlier Enter with nothing ticked was
		// not counted.
		assertEquals("Your score: 1/2 = 50.0%", ShadowToast.getTextOfLatestToast());
		// Leaving within the countdown that a right answer starts opens no further question.
		shown.pause().stop().destroy();
		// The main looper is paused under Robolectric, so time is advanced by hand to let any
		// pending delayed work run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(question).getNextStartedActivity());
	}

	@Test
	public void swappedQuizAsksTheMeaningInEnglish() throws Exception {
		// commit() writes synchronously, so the quiz reads the swapped setting when it starts.
		PreferenceManager.getDefaultSharedPreferences(start).edit().putBoolean(Constants.KEY_PREF_SWAP_TOGGLE, true).commit();
		QuizQuestionActivity question = startQuiz();
		assertEquals("English", question(question).group(3));
		// With the columns swapped, the question asks for a meaning and the choices are source
		// words.
		rightSlot(question, "meaning", "source_word");
	}
}
