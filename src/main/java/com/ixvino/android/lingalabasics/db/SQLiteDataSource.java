/*
 * Data source for this app's database: passes the name, version and init-file separator to the
 * base class and pairs it with SQLiteHelper.
 */
package com.ixvino.android.lingalabasics.db;

import android.content.Context;

import com.ixvino.android.lingalabasics.Constants;
import com.ixvino.android.lingualib.db.BasicSQLiteDataSource;

public class SQLiteDataSource extends BasicSQLiteDataSource {

	public SQLiteDataSource(Context context) {
		super(context, Constants.DB_NAME, Constants.DB_VERSION, Constants.DB_INIT_FILE_SEPARATOR);
		dbHelper = new SQLiteHelper(context);
	}
}
