/*
 * Holds the name and column constants of the dictionaries table and can create or recreate that
 * table on its own. DICT_TBL_COLUMNS and DICT_TBL_TYPES are parallel arrays, with index i giving
 * the SQL type of column i. _id is passed separately as the key, so the two arrays must keep the
 * same length and order.
 */
package com.ixvino.android.lingualib.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixvino.android.applib.db.SQLiteUtil;

public class DictionariesTable {
	public static final String TBL_DICTIONARIES = "dictionaries";
	public static final String COLUMN_DICT_ID = "_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_SRC_LANG = "src_lang";
	public static final String COLUMN_TGT_LANG = "tgt_lang";
	public static final String COLUMN_DESCRIPTION = "description";
	

	public static final String[] DICT_TBL_COLUMNS = {
					COLUMN_NAME,
					COLUMN_SRC_LANG,
					COLUMN_TGT_LANG,
					COLUMN_DESCRIPTION
					};

	/**
	 * All four columns are not null, so every insert must supply the name, both languages and a
	 * description, even if only an empty string.
	 */
	public static final String[] DICT_TBL_TYPES = {
		"text not null",
		"text not null",
		"text not null",
		"text not null"
		};
	
	/**
	 * Built once, when the class loads.
	 */
	private static final String DATABASE_CREATE = SQLiteUtil.generateTableCreationQuery(TBL_DICTIONARIES, 
			DictionariesTable.COLUMN_DICT_ID , 
			DictionariesTable.DICT_TBL_COLUMNS, DictionariesTable.DICT_TBL_TYPES);
	  
	  public static void onCreate(SQLiteDatabase database) {
	    database.execSQL(DATABASE_CREATE);
	  }

	  public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	    Log.w(DictionariesTable.class.getName(), "Upgrading database from version " 
	        + oldVersion + " to " + newVersion 
	        + ", which will destroy all old data");
	    // Drops only this table before recreating it, so its rows are lost on any version change.
	    database.execSQL("DROP TABLE IF EXISTS " + TBL_DICTIONARIES);
	    onCreate(database);
	  }
}
