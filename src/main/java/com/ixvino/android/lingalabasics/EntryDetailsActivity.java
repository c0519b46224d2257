package com.ixvino.android.lingalabasics;

import android.os.Bundle;

/**
 * Hosts the entry details fragment in entry_view_frame; its intent carries
 * Constants.KEY_CURRENT_DICT_ID and KEY_CURRENT_ENTRY_ID.
 */
public class EntryDetailsActivity extends SubPageBaseDrawerMenuActivity {

	public EntryDetailsActivity() {
		super(R.layout.entry_view);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			EntryDetailsFragment fragment = new EntryDetailsFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.entry_view_frame, fragment).commit();
		}
	}
}
