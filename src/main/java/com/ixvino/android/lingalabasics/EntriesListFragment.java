/*
 * Binds the shared entries list to this app's content provider URIs and constants, then sends taps
 * and menu choices on to other pages of the app. onCreate reads the search mode from the arguments
 * that the hosting activity copied from its intent. Each tap or menu choice builds an intent that
 * carries parentDict_id, so the next page opens on the same dictionary.
 */
package com.ixvino.android.lingalabasics;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ixvino.android.AndroidUtils;
import com.ixvino.android.lingalabasics.contentprovider.DictionaryContentProvider;
import com.ixvino.android.lingualib.BaseEntriesListFragment;

/**
 * The entries list of the start page. Its options menu starts the quiz, exports and imports the
 * dictionary and opens its details; its context menu answers that entries can't be edited or
 * deleted (Constants.SUPPORT_ENTRY_MODIF and SUPPORT_ENTRY_DELETE are false).
 */
public class EntriesListFragment extends BaseEntriesListFragment {

	/**
	 * Menu.FIRST plus an offset gives each option its id, and onOptionsItemSelected matches on
	 * these values. A base menu item with the same id would be caught by that switch first.
	 */
	static final int QUIZ_ID = Menu.FIRST + 10;
	static final int EXPORT_ID = Menu.FIRST + 11;
	static final int IMPORT_ID = Menu.FIRST + 12;
	static final int DICT_DETAILS_ID = Menu.FIRST + 13;

	public EntriesListFragment() {
		super(DictionaryContentProvider.CONTENT_URI_ENTRIES_DISTINCT, DictionaryContentProvider.CONTENT_URI_ENTRIES,
				Constants.AUTHORITY, Constants.KEY_PREF_SWAP_TOGGLE, Constants.KEY_CURRENT_DICT_ID,
				DictionaryContentProvider.CONTENT_URI_DICTS);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are null when the activity had no extras, because DictionaryEntriesActivity
		// only sets them then; searchFlag is then left unchanged.
		if (getArguments() != null)
			searchFlag = getArguments().getBoolean(Constants.KEY_ENTRIES_SEARCH_MODE);
	}

	@Override
	protected void displayItemDetails(int position, long id) {
		// The details page gets the dictionary and the tapped row's id as extras, and
		// EntryDetailsActivity passes them on as its fragment's arguments.
		Intent intent = new Intent(hostActivity, EntryDetailsActivity.class);
		intent.putExtra(Constants.KEY_CURRENT_DICT_ID, parentDict_id);
		intent.putExtra(Constants.KEY_CURRENT_ENTRY_ID, id);
		startActivity(intent);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(0, QUIZ_ID, 0, R.string.menu_quiz);
		menu.add(0, EXPORT_ID, 0, R.string.menu_export);
		menu.add(0, IMPORT_ID, 0, R.string.menu_import);
		menu.add(0, DICT_DETAILS_ID, 0, R.string.menu_dict_details);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case QUIZ_ID:
			// The same extras as QuizResultActivity's restart: a new question set from this
			// dictionary.
			Intent intent = new Intent(hostActivity, QuizQuestionActivity.class);
			intent.putExtra(DictionaryContentProvider.CONTENT_ITEM_TYPE_ENTRY, Uri.parse(DictionaryContentProvider.CONTENT_URI_ENTRIES + "/"));
			intent.putExtra(Constants.KEY_CURRENT_DICT_ID, parentDict_id);
			intent.putExtra(Constants.KEY_QUIZ_CURRENT_QUESTION_IDX, -1);
			startActivity(intent);
			return true;
		case EXPORT_ID:
			exportData();
			return true;
		case IMPORT_ID:
			importData();
			return true;
		case DICT_DETAILS_ID:
			intent = new Intent(hostActivity, DictionaryDetailActivity.class);
			// The dictionary URI is CONTENT_URI_DICTS plus "/" plus the id, so dictionary 3 gives
			// ".../3". The details page receives it under the dictionary item type key.
			intent.putExtra(DictionaryContentProvider.CONTENT_ITEM_TYPE_DICT, Uri.parse(DictionaryContentProvider.CONTENT_URI_DICTS + "/" + parentDict_id));
			startActivity(intent);
			return true;
		}
		// Ids not handled here go on to the base class.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// EDIT_ID and DELETE_ID come from the base list's context menu. Both are answered with a
		// toast and reported as handled, so they never reach the base handler.
		if (item.getItemId() == EDIT_ID || item.getItemId() == DELETE_ID) {
			AndroidUtils.makeToast(hostActivity, R.string.dialog_feature_unsupported);
			return true;
		}
		return super.onContextItemSelected(item);
	}
}
