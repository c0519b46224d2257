/*
 * Shows the outcome of a finished quiz and lets the user leave or start again. It reads the right
 * and wrong counts and the dictionary id from the extras sent by QuizQuestionActivity, draws them
 * as two pie slices, and picks a verdict from the percentage. Restart opens QuizQuestionActivity
 * with index -1, so a fresh question set is drawn from the same dictionary.
 */
package com.ixvino.android.lingalabasics;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.ixvino.android.lingalabasics.contentprovider.DictionaryContentProvider;
import com.ixvino.android.ui.PieChartView;

import java.util.ArrayList;
import java.util.List;

public class QuizResultActivity extends SubPageBaseDrawerMenuActivity {
	/**
	 * Percent bounds for the verdict: up to 30 is poor, under 50 not too bad, under 80 great job,
	 * and 80 or more excellent.
	 */
	private static final int HIGH_THRESHOLD = 80;
	private static final int MID_THRESHOLD = 50;
	private static final int LOW_THRESHOLD = 30;
	/**
	 * Kept so that a restart quizzes the same dictionary again.
	 */
	private long currentDictId = 0;
	
	public QuizResultActivity() {
		super(R.layout.quiz_result_view);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        int nrCorrectAnswers = 0;
        int nrWrongAnswers = 0;

		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			nrCorrectAnswers = extras.getInt(Constants.KEY_QUIZ_NUMBER_OF_CORRECT_ANSWERS);
			nrWrongAnswers = extras.getInt(Constants.KEY_QUIZ_NUMBER_OF_WRONG_ANSWERS);
			currentDictId = extras.getLong(Constants.KEY_CURRENT_DICT_ID);
		}

	    // Register the test devices and load the banner ad
	    List<String> testDeviceIds = new ArrayList<String>();
	    testDeviceIds.add("YOUR_TEST_DEVICE_ID");
	    RequestConfiguration configuration =
	            new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
	    MobileAds.setRequestConfiguration(configuration);

	    AdView mAdView = findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
		if(mAdView != null)
			mAdView.loadAd(adRequest);
		
		final PieChartView  pieChart = findViewById(R.id.pie_chart_view);
		// Set the data 
		Resources r = getResources();
		
		pieChart.addItem(getString(R.string.right), nrCorrectAnswers, r.getColor(R.color.green));
		pieChart.addItem(getString(R.string.false_), nrWrongAnswers, r.getColor(R.color.red));
		
		TextView resultText = findViewById(R.id.txt_result_title);
		TextView resultSummary = findViewById(R.id.txt_result_summary);
		int total = nrCorrectAnswers + nrWrongAnswers;
		// A zero total gives a score of 0 instead of dividing by zero; for example 7 right and 3
		// wrong gives 70, so the verdict is great job.
		double score = (total <= 0) ? 0.0 : (double)nrCorrectAnswers/total*100.0;
		resultText.setText((score <= LOW_THRESHOLD) ? R.string.poor : 
			((score < MID_THRESHOLD) ? R.string.not_too_bad : 
				((score < HIGH_THRESHOLD) ? R.string.great_job : R.string.excellent_job)));
		// The total of right plus wrong answers is shown as the number of questions answered.
		resultSummary.setText(String.format(getString(R.string.your_score), ""+total, 
																nrCorrectAnswers, score)+"%");

		Button button = findViewById(R.id.result_back);
		button.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View view) {
				setResult(RESULT_OK);
	    		finish();
			}
        });
		
		button = findViewById(R.id.result_restart);
		button.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View view) {
				setResult(RESULT_OK);
				Intent intent = new Intent(view.getContext(), QuizQuestionActivity.class);
				// Sends the base entries URI, and the -1 index below makes QuizQuestionActivity
				// draw new questions and reset its counters.
				intent.putExtra(DictionaryContentProvider.CONTENT_ITEM_TYPE_ENTRY, 
						Uri.parse(DictionaryContentProvider.CONTENT_URI_ENTRIES+"/"));
				intent.putExtra(Constants.KEY_CURRENT_DICT_ID, currentDictId);
				intent.putExtra(Constants.KEY_QUIZ_CURRENT_QUESTION_IDX, -1);
				startActivity(intent);
				finish();
			}
        });
	}
}
