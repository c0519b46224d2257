/*
 * Edits one dictionary row through the dictionary content provider: an existing row's languages,
 * name and description are loaded into spinners and text fields, and the form is written back
 * whenever the activity pauses or saves its state. The dictionary URI is the shared state. It is
 * null for a new dictionary and set by the first insert, so later saves update that row.
 */
package com.ixvino.android.lingalabasics;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.ixvino.android.lingalabasics.contentprovider.DictionaryContentProvider;
import com.ixvino.android.lingualib.db.DictionariesTable;

public class DictionaryDetailActivity extends Activity {

	private Spinner mSourceLanguage;
	private Spinner mTargetLanguage;
	private EditText mNameText;
	private EditText mDescriptionText;
	/**
	 * Null means no row exists yet. It is set from saved state, from intent extras or by the
	 * insert in saveState.
	 */
	private Uri dictUri;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.dict_edit);

		mSourceLanguage = findViewById(R.id.dict_edit_src_lang);
		mTargetLanguage = findViewById(R.id.dict_edit_tgt_lang);
		mNameText = findViewById(R.id.dict_edit_name);
		mDescriptionText = findViewById(R.id.dict_edit_description);

		Button confirmButton = findViewById(R.id.dict_edit_button);

		Bundle extras = getIntent().getExtras();

		// check from the saved Instance
		dictUri = (bundle == null) ? null : bundle
				.getParcelable(DictionaryContentProvider.CONTENT_ITEM_TYPE_DICT);

		// Or passed from the other activity
		if (extras != null) {
			// Extras override the saved-instance URI, and only this path reads existing values
			// from the provider.
			dictUri = extras.getParcelable(DictionaryContentProvider.CONTENT_ITEM_TYPE_DICT);

			fillData(dictUri);
		}

		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Only the name is checked: an empty name shows a toast and keeps the form open.
				// Otherwise finishing triggers onPause, which stores the values.
				if (TextUtils.isEmpty(mNameText.getText().toString())) {
					makeToast();
				} else {
					setResult(RESULT_OK);
					finish();
				}
			}

		});
	}

	private void fillData(Uri uri) {
		String[] projection = DictionariesTable.DICT_TBL_COLUMNS;
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();

			// Set source language:
			String srcLang = cursor
					.getString(cursor
							.getColumnIndexOrThrow("src_lang"));
			// Selects the spinner item equal to the stored language ignoring case, so stored
			// "lingala" selects "Lingala". If several items match, the last one wins; if none
			// match, the current selection stays.
			for (int i = 0; i < mSourceLanguage.getCount(); i++) {
				String s = (String) mSourceLanguage.getItemAtPosition(i);
				if (s.equalsIgnoreCase(srcLang)) {
					mSourceLanguage.setSelection(i);
				}
			}

			// Set target language:
			String tgtLang = cursor
					.getString(cursor
							.getColumnIndexOrThrow("tgt_lang"));
			for (int i = 0; i < mTargetLanguage.getCount(); i++) {
				String s = (String) mTargetLanguage.getItemAtPosition(i);
				if (s.equalsIgnoreCase(tgtLang)) {
					mTargetLanguage.setSelection(i);
				}
			}

			// These literal column names must be in the projection, or getColumnIndexOrThrow
			// throws IllegalArgumentException.
			mNameText.setText(cursor.getString(cursor
					.getColumnIndexOrThrow("name")));
			mDescriptionText.setText(cursor.getString(cursor
					.getColumnIndexOrThrow("description")));

			// always close the cursor
			cursor.close();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The save runs before the URI is stored, so a row inserted here for the first time is
		// kept with its new URI and updated, not inserted again, after recreation.
		saveState();
		outState.putParcelable(DictionaryContentProvider.CONTENT_ITEM_TYPE_DICT, dictUri);
	}

	@Override
	protected void onPause() {
		super.onPause();
		saveState();
	}

	private void saveState() {
		String srcLang = (String) mSourceLanguage.getSelectedItem();
		String tgtLang = (String) mTargetLanguage.getSelectedItem();
		String name = mNameText.getText().toString();
		String description = mDescriptionText.getText().toString();

		// only save if either name or description
		// is available

		if (description.length() == 0 && name.length() == 0) {
			// With both fields empty nothing is written, so an untouched new form creates no row.
			return;
		}

		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("src_lang", srcLang);
		values.put("tgt_lang", tgtLang);
		values.put("description", description);

		// The URI returned by insert is kept, so every later pause updates that same row instead
		// of adding another.
		if (dictUri == null) {
			// New dictionary
			dictUri = getContentResolver().insert(DictionaryContentProvider.CONTENT_URI_DICTS, values);
		} else {
			// Update dictionary
			getContentResolver().update(dictUri, values, null, null);
		}
	}

	private void makeToast() {
		Toast.makeText(DictionaryDetailActivity.this, "Please provide a name and a description",
				Toast.LENGTH_LONG).show();
	}

}
