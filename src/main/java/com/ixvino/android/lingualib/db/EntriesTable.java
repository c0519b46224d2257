/*
 * Holds the name and column constants of the entries table, each of whose rows ties a source word
 * and a meaning to a dictionary through dict_id. It can also create or recreate that table on its
 * own. ENTRIES_TBL_COLUMNS and ENTRIES_TBL_TYPES are parallel arrays, and _id is passed separately
 * as the key column.
 */
package com.ixvino.android.lingualib.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixvino.android.applib.db.SQLiteUtil;

public class EntriesTable {
	public static final String TBL_ENTRIES = "entries";
	public static final String COLUMN_ENTRY_ID = "_id";
	public static final String COLUMN_DICT_ID = "dict_id";
	public static final String COLUMN_SOURCE_WORD = "source_word";
	public static final String COLUMN_MEANING = "meaning";
	public static final String COLUMN_DETAILS = "details";
	public static final String COLUMN_IS_VERB = "is_verb";
	public static final String COLUMN_IS_SYNCED = "synced";
	public static final String COLUMN_MODIFIED_DT = "modified_dt";

	public static final String[] ENTRIES_TBL_COLUMNS = {
					COLUMN_DICT_ID,
					COLUMN_SOURCE_WORD,
					COLUMN_MEANING,
					COLUMN_DETAILS,
					COLUMN_IS_SYNCED,
					COLUMN_IS_VERB,
					COLUMN_MODIFIED_DT
					};
	
	/**
	 * dict_id, source_word, meaning and details must be given on insert, while synced and is_verb
	 * fall back to 0 and modified_dt may be null. The synced and is_verb types sit in the same
	 * order as their columns, both integer default 0.
	 */
	public static final String[] ENTRIES_TBL_TYPES = {
		"integer not null",
		"text not null",
		"text not null",
		"text not null",
		"integer default 0",
		"integer default 0",
		"text"
		};
	
	  /**
	   * Built once, when the class loads, from the two parallel arrays.
	   */
	  private static final String DATABASE_CREATE = SQLiteUtil.generateTableCreationQuery(
			TBL_ENTRIES, 
			COLUMN_ENTRY_ID, 
			ENTRIES_TBL_COLUMNS, 
			ENTRIES_TBL_TYPES);
	  
	  public static void onCreate(SQLiteDatabase database) {
	    database.execSQL(DATABASE_CREATE);
	  }

	  public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	    Log.w(EntriesTable.class.getName(), "Upgrading database from version " 
	        + oldVersion + " to " + newVersion 
	        + ", which will destroy all old data");
	    // Recreating only this table loses every entry but leaves the dictionaries table intact.
	    database.execSQL("DROP TABLE IF EXISTS " + TBL_ENTRIES);
	    onCreate(database);
	  }
}
