/*
 * Exposes the dictionary database through the shared content provider base class, under this app's
 * authority, backed by this package's SQLiteHelper.
 */
package com.ixvino.android.lingalabasics.contentprovider;

import com.ixvino.android.lingalabasics.db.SQLiteHelper;
import com.ixvino.android.lingualib.contentprovider.BasicDictionaryContentProvider;

public class DictionaryContentProvider extends BasicDictionaryContentProvider {
	
	public DictionaryContentProvider(){
		super("com.ixvino.android.lingalabasics.contentprovider");
	}
	
	@Override
	public boolean onCreate() {
		database = new SQLiteHelper(getContext());
		return false;
	}

}
