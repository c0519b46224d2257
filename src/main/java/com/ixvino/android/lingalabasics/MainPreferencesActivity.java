package com.ixvino.android.lingalabasics;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings: the language swap toggle, stored under Constants.KEY_PREF_SWAP_TOGGLE in the default
 * shared preferences, where AndroidUtils.retrieveBooleanPreference reads it.
 */
public class MainPreferencesActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
