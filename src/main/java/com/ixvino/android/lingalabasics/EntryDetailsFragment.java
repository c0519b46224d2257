/*
 * Plugs the shared entry details page into this app's provider, audio settings and argument keys.
 * openNextItem and openPreviousItem take the neighbour id that the base keeps, build a new
 * fragment whose arguments come from updateFragmentArguments, and hand it to refreshFragmentView
 * to replace the current one.
 */
package com.ixvino.android.lingalabasics;

import android.content.Intent;
import android.os.Bundle;

import com.ixvino.android.lingalabasics.contentprovider.DictionaryContentProvider;
import com.ixvino.android.lingualib.BaseEntryDetailsFragment;

/**
 * Details of one entry. A swipe shows the next or previous entry of the list order in a new
 * fragment, whose arguments name that entry.
 */
public class EntryDetailsFragment extends BaseEntryDetailsFragment {

	public EntryDetailsFragment() {
		super(DictionaryContentProvider.CONTENT_URI_ENTRIES_DISTINCT, DictionaryContentProvider.CONTENT_URI_ENTRIES,
				Constants.AUTHORITY, Constants.SUPPORT_AUDIO_PLAY, Constants.SUPPORT_AUDIO_RECORD, Constants.AUDIO_DIR_NAME,
				Constants.KEY_PREF_SWAP_TOGGLE, Constants.KEY_CURRENT_DICT_ID, Constants.KEY_CURRENT_ENTRY_ID);
	}

	@Override
	public void openNextItem() {
		openItem(nextItemId);
	}

	@Override
	public void openPreviousItem() {
		openItem(previousItemId);
	}

	private void openItem(long entryId) {
		// An id of -1 opens nothing and leaves the current entry shown.
		if (entryId == -1)
			return;
		EntryDetailsFragment fragment = new EntryDetailsFragment();
		// A fresh Bundle holds only the dictionary and entry ids, under the same keys as
		// EntryDetailsActivity's intent, so the new fragment reads them just as the first one did.
		fragment.setArguments(updateFragmentArguments(new Bundle(), parentDict_id, entryId));
		refreshFragmentView(fragment, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	@Override
	protected Bundle updateFragmentArguments(Bundle theBundle, long parentDictId, long entryId) {
		theBundle.putLong(Constants.KEY_CURRENT_DICT_ID, parentDictId);
		theBundle.putLong(Constants.KEY_CURRENT_ENTRY_ID, entryId);
		return theBundle;
	}

	@Override
	protected void addCurrentParams(Intent intent, long parentDictId, long entryId) {
		// These are the same two keys that updateFragmentArguments writes, so an intent built here
		// names this entry and dictionary.
		intent.putExtra(Constants.KEY_CURRENT_DICT_ID, parentDictId);
		intent.putExtra(Constants.KEY_CURRENT_ENTRY_ID, entryId);
	}
}
