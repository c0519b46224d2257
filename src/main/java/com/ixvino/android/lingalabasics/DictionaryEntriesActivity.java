package com.ixvino.android.lingalabasics;

import android.os.Bundle;

import com.ixvino.android.lingualib.BaseDrawerMenuActivity;

/**
 * Start page: the entries list of the current dictionary, with the search bar and the drawer. A
 * search starts it again with Constants.KEY_ENTRIES_SEARCH_MODE and KEY_ENTRIES_SEARCH_INPUT,
 * which its list fragment receives.
 */
public class DictionaryEntriesActivity extends BaseDrawerMenuActivity {

	public DictionaryEntriesActivity() {
		super(R.layout.entries_list, DictionaryEntriesActivity.class, ContactUsActivity.class,
				MainPreferencesActivity.class, Constants.AUTHORITY, Constants.KEY_ENTRIES_SEARCH_MODE,
				Constants.KEY_ENTRIES_SEARCH_INPUT, Constants.ENTRIES_SRC_URL, Constants.GOOGLE_PLAY_APPS_BASE_URL,
				Constants.REMOTE_DICT_ID, R.drawable.ic_launcher, R.drawable.ic_drawer,
				Constants.DB_DEFAULT_TARGET_DICT_ID, Constants.SUPPORT_REMOTE_SYNC);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			EntriesListFragment listFragment = new EntriesListFragment();
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				listFragment.setArguments(extras);
				listFragment.setSearchInput(extras.getCharSequence(Constants.KEY_ENTRIES_SEARCH_INPUT, ""));
			}
			getSupportFragmentManager().beginTransaction().add(R.id.entries_list_frame, listFragment).commit();
		}
	}
}
