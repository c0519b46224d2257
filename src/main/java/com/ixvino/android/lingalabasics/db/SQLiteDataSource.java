package com.ixvino.android.lingalabasics.db;

import android.content.Context;

import com.ixvino.android.lingualib.db.BasicSQLiteDataSource;

public class SQLiteDataSource extends BasicSQLiteDataSource {

	public SQLiteDataSource(Context context) {
		// Name, version and separator must match SQLiteHelper, which opens the same file.
		super(context, "lingalabasics.db", 4, ";");
		dbHelper = new SQLiteHelper(context);
	}
}
