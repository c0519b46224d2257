/*
 * Builds a contact page whose buttons hand the fixed contact values in Constants to AndroidUtils
 * helpers for a call, a web page, an SMS or an email, and shows an ad banner. Each contact button
 * only sets RESULT_OK and leaves the page open, so several channels can be tried in turn; only the
 * back button finishes the activity.
 */
package com.ixvino.android.lingalabasics;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixvino.android.AndroidUtils;

public class ContactUsActivity extends SubPageBaseDrawerMenuActivity {

	private ImageButton callButton, webButton, emailButton, smsButton;

	/**
	 * Only the contact layout resource id is passed up; this class never calls setContentView
	 * itself.
	 */
	public ContactUsActivity() {
		super(R.layout.contact_us);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//
		// The in-content header toolbar:
		final ImageButton mBackButton = findViewById(R.id.entry_back);

		callButton = findViewById(R.id.btn_contact_call);
		webButton = findViewById(R.id.btn_contact_web);
		emailButton = findViewById(R.id.btn_contact_email);
		smsButton = findViewById(R.id.btn_contact_sms);


		//
		// Add the listeners:
		//
		mBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});

		// The call and SMS buttons both use CONTACT_PHONE_NUMBER as it stands, with no country
		// prefix added here.
		callButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				AndroidUtils.initiatePhoneCall(view.getContext(), Constants.CONTACT_PHONE_NUMBER);
				setResult(RESULT_OK);
			}
		});

		webButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				AndroidUtils.openBrowser(view.getContext(), Constants.CONTACT_WEB_URL);
				setResult(RESULT_OK);
			}
		});

		smsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				AndroidUtils.sendSMS(view.getContext(), Constants.CONTACT_PHONE_NUMBER);
				setResult(RESULT_OK);
			}
		});

		emailButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				// The subject comes from a string resource, the body is an empty string, and the
				// last argument is the resource id of the chooser title.
				AndroidUtils.sendEmail(view.getContext(), Constants.CONTACT_EMAIL,
						getString(R.string.contact_us_email_subject), "",
						R.string.contact_us_email_chooser_title);
				setResult(RESULT_OK);
			}
		});

		//
		// Display the advertisement banner:
		//
		final AdView mAdView = findViewById(R.id.contact_us_adView);
		// Load ads into the ad view:
		final AdRequest adRequest = new AdRequest.Builder().build();
		// A default AdRequest with no extra options fills the banner declared in the contact
		// layout.
		mAdView.loadAd(adRequest);
	}

}
