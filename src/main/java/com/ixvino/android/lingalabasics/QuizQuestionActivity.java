/*
 * Runs a ten-question multiple-choice vocabulary quiz, one question per instance of this activity,
 * and moves to the next question by finishing and restarting itself with its own intent. When the
 * incoming question index is -1, it draws random entry ids from the dictionary content provider,
 * joins them into a comma-separated string and sends that string forward in the intent together
 * with the next index and the number of correct answers; later instances split the string to find
 * their entry. fillData loads the entry and fills the other slots with random distractors from the
 * same dictionary and verb class. Most views and counters are static, so they carry over between
 * restarted instances; nrOfAnswers is carried only that way. After the last question,
 * validateUserAnswer opens QuizResultActivity with the counts.
 */
package com.ixvino.android.lingalabasics;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.ixvino.android.AndroidUtils;
import com.ixvino.android.lingalabasics.contentprovider.DictionaryContentProvider;
import com.ixvino.android.utils.ui.ActivitySwipeDetector;
import com.ixvino.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class QuizQuestionActivity extends SubPageBaseDrawerMenuActivity {
	/**
	 * Both values are in seconds and are multiplied by 1000 for the CountDownTimer.
	 */
	private static final int COUNTDOWN_TICK = 1;
	private static final int DELAY_BETWEEN_QUESTIONS = 3;

	/**
	 * Each onCreate reassigns these static view references, so they always point at the views of
	 * the newest instance.
	 */
	private static ImageButton mBackButton;
	private static ImageButton mNextButton;
	private static Uri entriesUri;
	private static long parentDict_id;
	private static ScrollView mainView;
	private static TextView mQuestionTitleText;
	private static Button mEnterButton;
	/**
	 * Slot i pairs the text view and the checkbox of the same choice, for slots 0 to
	 * NUMBER_OF_QUIZ_CHOICES-1.
	 */
	private static TextView[] mResponseText = new TextView[Constants.NUMBER_OF_QUIZ_CHOICES];
	private static CheckBox[] answerChecks = new CheckBox[Constants.NUMBER_OF_QUIZ_CHOICES];
	
	/**
	 * Slot of the right answer, set at random in fillData; -1 until a question has been filled.
	 */
	private static int correctAnswerIdx = -1;
	private static String questionSrcWord = "";
	private static String correctAnswerText = "";
	/**
	 * Entry ids of the whole quiz, for example "12,7,33"; it travels between instances in the
	 * intent extras.
	 */
	private static String questionsList = "";
	
	/**
	 * A 0-based index of -1 means a new quiz must be drawn; an entry id of -1 makes fillData do
	 * nothing.
	 */
	private static int currentQuestionIdx = -1;
	private static int questionEntryId = -1;
	private static int nrOfCorrectAnswers;
	/**
	 * This count is never put in the intent, so the static field is what keeps it across
	 * questions; it is reset when a new quiz starts.
	 */
	private static int nrOfAnswers;
	private static boolean swapActivated;
	private static boolean answerIsCorrect;
	/**
	 * Becomes true once a validation has found at least one box ticked; the swipe handler uses it
	 * to decide between validating and moving on.
	 */
	private static boolean questionAnswered;
	
	/**
	 * Set by retrieveCorrectAnswer and read by retrieveChoicesList, so the correct answer must be
	 * loaded before the distractors.
	 */
	private boolean wordIsVerb = false;
	/**
	 * Kept in a field so that onDestroy can cancel a pending jump to the next question.
	 */
	private CountDownTimer nextQuestionTimer;

	/**
	 * Filled only when a new quiz is drawn.
	 */
	int[] questionsIds; 			

	public QuizQuestionActivity() {
		super(R.layout.question_view);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    // Register the test devices and load the banner ad
	    List<String> testDeviceIds = new ArrayList<String>();
	    testDeviceIds.add("YOUR_TEST_DEVICE_ID");
	    RequestConfiguration configuration =
	            new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
	    // The configuration is set before loadAd so that the request below already uses it.
	    MobileAds.setRequestConfiguration(configuration);
	    
		AdView mAdView = findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
		if(mAdView != null)
			mAdView.loadAd(adRequest);

		mainView = findViewById(R.id.main_container);
		// Swipes on the main container go to MyActivitySwipeDetector, which can validate an answer
		// or move on.
		mainView.setOnTouchListener(new MyActivitySwipeDetector(this));
		
		questionAnswered = false;
		// When swap is on, the question shows the meaning and the choices are source words.
		swapActivated = AndroidUtils.retrieveBooleanPreference(getApplicationContext(), Constants.KEY_PREF_SWAP_TOGGLE);
		
		int answerTextWidgetId = -1;
		int answerCheckBoxWidgetId = -1;
		// Binds each slot to its widgets through the two id helpers; a slot without a known id is
		// logged and left unbound.
		for (int i = 0; i < Constants.NUMBER_OF_QUIZ_CHOICES; i++) {
			answerTextWidgetId = getTextviewIdForIndex(i);
			answerCheckBoxWidgetId = getCheckboxIdForIndex(i);
			if ((answerTextWidgetId != -1) && (answerCheckBoxWidgetId != -1)) {
				mResponseText[i] = findViewById(answerTextWidgetId);
				answerChecks[i] = findViewById(answerCheckBoxWidgetId);
				answerChecks[i].setChecked(false);
			} else 
				Log.w(getClass().getName(), "Could not find widget ID for answer text or check box!");
		}
		
		mQuestionTitleText = findViewById(R.id.question_view_question);
		mEnterButton = findViewById(R.id.question_enter);
		mEnterButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	setResult(RESULT_OK);
		    	// validateUserAnswer sets answerIsCorrect, which decides whether the delayed jump
		    	// is scheduled; a wrong answer stays on screen with its colours.
		    	validateUserAnswer();
		    	if(answerIsCorrect) {
		    		final Context ctxt = v.getContext();
		    	    // lets wait for DELAY_BETWEEN_QUESTIONS seconds before moving to the next question;
		    	    // onDestroy cancels the wait when the user leaves this question first
		    	    nextQuestionTimer = new CountDownTimer(DELAY_BETWEEN_QUESTIONS * 1000, 
		    	    												DELAY_BETWEEN_QUESTIONS == 1 ? 1000 
		    	    														: COUNTDOWN_TICK * 1000) {
		    	        @Override
		    	        public void onTick(long millisUntilFinished) {
		    	        	float secLeft = millisUntilFinished / 1000;
		    	        	if(secLeft == DELAY_BETWEEN_QUESTIONS - 1) 
		    	        		AndroidUtils.makeToast(ctxt, "Next question starts in: " + secLeft + " s");
		    	        	else if(secLeft >= 1)
		    	        		AndroidUtils.makeToast(ctxt, secLeft + " s");
		    	        }

		    	        @Override
		    	        public void onFinish() {
		    	        	AndroidUtils.makeToast(v.getContext(), "Going to Next Question");
		    	        	// Question Index is 0-based, hence going up to 9 (making it quite manual)
		    	    		if(currentQuestionIdx < 9) {
		    	    			openNextQuestion();
		    	    		}
		    	        }
		    	    }.start();
		    	    
		    	}
		    }
		});
		
		mBackButton = findViewById(R.id.question_back);
		mBackButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
				setResult(RESULT_OK);
				// The score is shown only after at least one answer, so the division never sees
				// zero; for example 2 right out of 3 gives 66.66… percent.
				if((currentQuestionIdx > -1) && (nrOfAnswers > 0)) 
					AndroidUtils.makeToast(v.getContext(), 
							String.format(getString(R.string.your_score), ""+nrOfAnswers, 
									nrOfCorrectAnswers, nrOfCorrectAnswers * 1.0 / nrOfAnswers * 100.0) + "%");
				finish();
		    }
		});

		/** 
		 * Parent dictionary id from the saved state or the incoming intent
		 */
		if(parentDict_id == 0) parentDict_id = Constants.DB_DEFAULT_TARGET_DICT_ID;
		
		// Saved state overrides the defaults, and the intent extras read below override both.
		entriesUri = (savedInstanceState == null) ? null : 
			savedInstanceState.getParcelable(DictionaryContentProvider.CONTENT_ITEM_TYPE_ENTRY);
		
		parentDict_id = (savedInstanceState == null) ? parentDict_id : 
	        (savedInstanceState.getLong(Constants.KEY_CURRENT_DICT_ID));
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			parentDict_id = extras.getLong(Constants.KEY_CURRENT_DICT_ID);
			entriesUri = extras.getParcelable(DictionaryContentProvider.CONTENT_ITEM_TYPE_ENTRY);
			currentQuestionIdx = extras.getInt(Constants.KEY_QUIZ_CURRENT_QUESTION_IDX);
			// An index of -1, as sent by QuizResultActivity's restart, starts a new quiz: it draws
			// the ids, picks the first one and resets both counters.
			if(currentQuestionIdx == -1) {
				questionsIds = retrieveQuestionsList();
				if(questionsIds.length > 0)
					questionEntryId = questionsIds[0];
				currentQuestionIdx = 0;
				questionsList = convertKeyIdsToString();
				nrOfCorrectAnswers = 0;
				nrOfAnswers = 0;
			} else {
				questionsList = extras.getString(Constants.KEY_QUIZ_CURRENT_QUESTIONS);
				// The index selects one id from the carried list; an index past the end leaves
				// questionEntryId unchanged.
				String[] keysTable = questionsList.split("\\,");
				if(currentQuestionIdx < keysTable.length)
					questionEntryId = Integer.parseInt(keysTable[currentQuestionIdx]);
				nrOfCorrectAnswers = extras.getInt(Constants.KEY_QUIZ_NUMBER_OF_CORRECT_ANSWERS);
			}
		}
		
		// Fall back to the entries of the parent dictionary
		if (entriesUri == null) 
			entriesUri = Uri.parse(DictionaryContentProvider.CONTENT_URI_ENTRIES+"/"+parentDict_id);
		
		mNextButton = findViewById(R.id.question_next);
		// Next stays disabled until validateUserAnswer enables it after any answer except the
		// last.
		mNextButton.setEnabled(false);
		mNextButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
				setResult(RESULT_OK);

				// Reusing this activity's own intent keeps the dictionary id and entries URI, and
				// only the index, score and question list are updated; no-animation flags and
				// overridePendingTransition make the restart look like an in-place change.
				final Intent intent = getIntent();
				overridePendingTransition(0, 0);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.putExtra(Constants.KEY_QUIZ_CURRENT_QUESTION_IDX, currentQuestionIdx+1);
				intent.putExtra(Constants.KEY_QUIZ_NUMBER_OF_CORRECT_ANSWERS, nrOfCorrectAnswers);
				intent.putExtra(Constants.KEY_QUIZ_CURRENT_QUESTIONS, questionsList);
				finish();
				overridePendingTransition(0, 0);

				startActivity(intent);
		    }
		});
		
		// Runs last, because it needs questionEntryId, swapActivated and the entries URI that were
		// set above.
		fillData();
	}
	
	@Override
	protected void onDestroy() {
		if (nextQuestionTimer != null)
			nextQuestionTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Covers a start in which onCreate left the index at -1, such as one without extras,
		// drawing a quiz and resetting the counters the same way onCreate's new-quiz branch does.
		if((currentQuestionIdx == -1)) {
			questionsIds = retrieveQuestionsList();
			if(questionsIds.length > 0)
				questionEntryId = questionsIds[0];
			currentQuestionIdx = 0;
			questionsList = convertKeyIdsToString();
			nrOfCorrectAnswers = 0;
			nrOfAnswers = 0;
		}
	}
	
	/**
	 * Joins the ids with commas and no trailing comma, for example {12, 7, 33} becomes "12,7,33".
	 */
	private String convertKeyIdsToString() {
		String out = "";
		int nrOfQuestions = questionsIds.length;
		for (int idx = 0; idx < nrOfQuestions; idx++) {
			out += questionsIds[idx];
			if(idx < nrOfQuestions - 1) 
				out += ",";
		}
		
		return out;
	}
	
	/**
	 * Loads the entry first, because retrieveCorrectAnswer sets wordIsVerb, the question word and
	 * the answer text that the lines after it use.
	 */
	private void fillData() {
		if(questionEntryId != -1) {
			retrieveCorrectAnswer(questionEntryId);

			Resources res = getResources();
			String otherLangStr = (swapActivated) ? Constants.DEFAULT_SRC_LANG : Constants.DEFAULT_TGT_LANG;
			String questionPrefix = getString(R.string.question);
			String questionText = res.getString(R.string.how_do_you_say);

			// Adding 1 makes the display 1-based, so index 2 is shown as question 3 out of
			// MAX_NUMBER_OF_QUIZ_QUESTIONS.
			String completeQuestion = questionPrefix + " " + (currentQuestionIdx + 1) + "/" + Constants.MAX_NUMBER_OF_QUIZ_QUESTIONS + ": " + 
								String.format(questionText, questionSrcWord, otherLangStr);
			mQuestionTitleText.setText(completeQuestion);
			
			String[] choices = retrieveChoicesList(questionEntryId);
			
			// k advances only on distractor slots; with the right answer in slot 1, the slots get
			// choices[0], the answer, choices[1] and choices[2], and the fourth distractor goes
			// unused.
			correctAnswerIdx = Utils.randInt(0, 3);
			int k = 0;
			for (int i = 0; i < Constants.NUMBER_OF_QUIZ_CHOICES; i++) {
				if(i == correctAnswerIdx) 
					mResponseText[i].setText(Utils.capitalizeFirst(correctAnswerText));
				else
					mResponseText[i].setText(Utils.capitalizeFirst(choices[k++]));
			}
		}
	}

	private int[] retrieveQuestionsList() {
		int[] entryIdsList = new int[Constants.MAX_NUMBER_OF_QUIZ_QUESTIONS];
		// The limit is appended to the ORDER BY RANDOM() sort order, so the query returns at most
		// ten random rows.
		String sortOrder = "RANDOM() LIMIT 10";
    	String[] projection = new String[] { "_id" };
    	String where = "dict_id=" + parentDict_id;

		int idx = 0;
		ContentResolver cr = getContentResolver();
		Cursor c = cr.query(entriesUri, projection, where, null, sortOrder);
		if (c != null) {
			if (c.moveToFirst()) {
				int idColumnIndex = c.getColumnIndexOrThrow("_id");
				entryIdsList[idx] = c.getInt(idColumnIndex);

				// moveToNext is evaluated before the bound check, and the loop stops at
				// MAX_NUMBER_OF_QUIZ_QUESTIONS or at the end of the rows; slots not reached stay
				// 0.
				while (c.moveToNext() && ++idx < Constants.MAX_NUMBER_OF_QUIZ_QUESTIONS) {
					entryIdsList[idx] = c.getInt(idColumnIndex);
				}
			} 
			c.close();
		}
		
		return entryIdsList;
	}
	
	private String[] retrieveChoicesList(int entryIdToSkip) {
		String[] choicesList = new String[Constants.NUMBER_OF_QUIZ_CHOICES];
		// Distractors come from the same column as the correct answer, so every choice is in the
		// same language.
		String columnExtraName = (swapActivated) ? 
									"source_word" : 
									"meaning";
								
		String sortOrder = "RANDOM() LIMIT 4";
    	String[] projection = new String[] { columnExtraName };
    	// Excludes the question's own entry and keeps distractors of the same kind, verbs with
    	// verbs and non-verbs with non-verbs.
    	String where = "dict_id=" + parentDict_id +
    					" AND _id != " + entryIdToSkip +
    					(wordIsVerb ? " AND is_verb = 1" : " AND is_verb != 1");

		int idx = 0;
		ContentResolver cr = getContentResolver();
		Cursor c = cr.query(entriesUri, projection, where, null, sortOrder);
		if (c != null) {
			if (c.moveToFirst()) {
				int extraColumnIndex = c.getColumnIndexOrThrow(columnExtraName);
				choicesList[idx] = c.getString(extraColumnIndex);

				// Fetches up to four distractors; if fewer rows match, the remaining slots stay
				// null.
				while (c.moveToNext() && ++idx < Constants.NUMBER_OF_QUIZ_CHOICES) {
					choicesList[idx] = c.getString(extraColumnIndex);
				}
			} 
			c.close();
		}
		
		return choicesList;
	}
	
	private void retrieveCorrectAnswer(int entryId) {
		String where = "dict_id=" + parentDict_id;
    	String[] projection = new String[] { "source_word", 
    										"meaning",
    										"is_verb" };

		// Queries the single-entry URI, and the where clause also ties the entry to the current
		// dictionary.
		Uri oneEntryUri = Uri.parse(DictionaryContentProvider.CONTENT_URI_ENTRIES+"/"+entryId);

		ContentResolver cr = getContentResolver();
		Cursor c = cr.query(oneEntryUri, projection, where, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				String correctDest = 
					c.getString(c.getColumnIndexOrThrow("meaning"));
				String correctSrc = 
					c.getString(c.getColumnIndexOrThrow("source_word"));
				
				int iWordIsVerb = 
					c.getInt(c.getColumnIndexOrThrow("is_verb"));
				
				if(iWordIsVerb > 0) wordIsVerb = true;

				correctAnswerText = correctDest;
				questionSrcWord = correctSrc;
				// With swap on, question and answer trade places, so the meaning is asked and the
				// source word is expected.
				if(swapActivated) {
					correctAnswerText = correctSrc;
					questionSrcWord = correctDest;
				}
			}	
			c.close();
		} 

	}

	private boolean isAtLeastOneAnswerSelected() {
		for (int i = 0; i < answerChecks.length; i++)
			if(answerChecks[i].isChecked()) return true;
			
		return false;
	}
	
	private void validateUserAnswer() {
		answerIsCorrect = false;

    	// Nothing ticked returns before anything is counted, and questionAnswered stays false.
    	if(!isAtLeastOneAnswerSelected()) {
    		AndroidUtils.makeToast(this, R.string.err_select_at_least_one_choice);
    		return;
    	}

    	nrOfAnswers++;
    	questionAnswered = true;
    	// A wrong choice ticked as well makes the answer wrong, before or after the right slot.
    	boolean wrongChoiceChecked = false;
		for (int i = 0; i < answerChecks.length; i++) {
			CheckBox answerCheckObj = answerChecks[i];
			TextView responseTextObj = mResponseText[i]; 
			
			if(i == correctAnswerIdx) {
				if(answerCheckObj.isChecked()) {
					answerIsCorrect = !wrongChoiceChecked;
					responseTextObj.setTextColor(Color.GREEN);
				} else {
					responseTextObj.setTextColor(Color.RED);
				} 
				AndroidUtils.refreshView(responseTextObj);
			} else if(answerCheckObj.isChecked()) {
				answerIsCorrect = false;
				wrongChoiceChecked = true;
				responseTextObj.setTextColor(Color.RED);
				AndroidUtils.refreshView(responseTextObj);
			}
		}
		
		if(answerIsCorrect) { 
			AndroidUtils.makeToast(this, getString(R.string.great_job) + "!");
			nrOfCorrectAnswers++;
		} else 
			AndroidUtils.makeToast(this, R.string.sorry_wrong_answer);
		// Disabling Enter keeps a question from being scored twice.
		mEnterButton.setEnabled(false);
		
		// After the last question the results screen gets the right and wrong counts; for example
		// 7 right out of 10 sends 7 and 3.
		if(currentQuestionIdx < 9) { // again 0-based
			mNextButton.setEnabled(true);
		} else if (nrOfAnswers > 0) {
			AndroidUtils.makeToast(this, String.format(getString(R.string.your_score), ""+nrOfAnswers, 
					nrOfCorrectAnswers, nrOfCorrectAnswers * 1.0 / nrOfAnswers * 100.0) + "%");
			Intent i = new Intent(this, QuizResultActivity.class);
			i.putExtra(Constants.KEY_QUIZ_NUMBER_OF_CORRECT_ANSWERS, nrOfCorrectAnswers);
			i.putExtra(Constants.KEY_QUIZ_NUMBER_OF_WRONG_ANSWERS, nrOfAnswers - nrOfCorrectAnswers);
			i.putExtra(Constants.KEY_CURRENT_DICT_ID, parentDict_id);
			startActivity(i);
			finish();
		}
    }
	
	private void openNextQuestion() {
		final Intent intent = getIntent();
		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra(Constants.KEY_QUIZ_CURRENT_QUESTION_IDX, currentQuestionIdx+1);
		intent.putExtra(Constants.KEY_QUIZ_NUMBER_OF_CORRECT_ANSWERS, nrOfCorrectAnswers);
		intent.putExtra(Constants.KEY_QUIZ_CURRENT_QUESTIONS, questionsList);
		finish();
		overridePendingTransition(0, 0);

		startActivity(intent);		
	}
	
	/**
	 * Maps a slot index 0 to 3 to its checkbox id, returning -1 for any other index;
	 * getTextviewIdForIndex does the same for the text views.
	 */
	private int getCheckboxIdForIndex(int answerIdx) {
		int checkboxId;
		switch(answerIdx) {
		case 0: checkboxId = R.id.question_checkBox_1; break;
		case 1: checkboxId = R.id.question_checkBox_2; break;
		case 2: checkboxId = R.id.question_checkBox_3; break;
		case 3: checkboxId = R.id.question_checkBox_4; break;
		default: checkboxId = -1; break;
		}
		
		return checkboxId;
	}

	private int getTextviewIdForIndex(int answerIdx) {
		int textviewId;
		switch(answerIdx) {
		case 0: textviewId = R.id.question_answerText_1; break;
		case 1: textviewId = R.id.question_answerText_2; break;
		case 2: textviewId = R.id.question_answerText_3; break;
		case 3: textviewId = R.id.question_answerText_4; break;
		default: textviewId = -1; break;
		}
		
		return textviewId;
	}

	class MyActivitySwipeDetector extends ActivitySwipeDetector {

		public MyActivitySwipeDetector(Activity activity) {
			super(activity);
		}

		/**
		 * A swipe on an answered question moves on unless it is the last one; on an unanswered
		 * question it validates first and moves on only if the answer is right.
		 */
		@Override
		public void onRightToLeftSwipe() {
			super.onRightToLeftSwipe();
			

	    	if(questionAnswered) {
	    		// Question Index is 0-based, hence going up to 9 (making it quite manual)
	    		if(currentQuestionIdx < 9) {
	    			openNextQuestion();
	    		} else {
	    			AndroidUtils.makeToast(activity, R.string.err_last_question);
	    		}
	    	} else {
	    		validateUserAnswer();
	    		if(questionAnswered) {
	    			if(currentQuestionIdx < 9) {
	    				if(answerIsCorrect) {
	    					openNextQuestion();
	    				}
	    			} else	
	    				AndroidUtils.makeToast(activity, R.string.err_last_question);
	    		} else
	    			AndroidUtils.makeToast(activity, R.string.err_answer_question);
	    	}
		}
	}
}
