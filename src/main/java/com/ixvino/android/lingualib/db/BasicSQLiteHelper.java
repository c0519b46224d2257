/*
 * Opens and versions the SQLite database that holds the dictionaries, entries and links tables,
 * and turns lines of a separator-delimited word list into entry rows. onCreate builds all three
 * tables and keeps the database handle in theDb. createDefaultDictionnary later inserts through
 * that handle, so it depends on onCreate having run in this instance. onUpgrade drops the three
 * tables and calls onCreate again, so any version change wipes all stored data.
 */
package com.ixvino.android.lingualib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixvino.android.applib.db.SQLiteUtil;
import com.ixvino.android.date.DateUtils;

public class BasicSQLiteHelper extends SQLiteOpenHelper {
	/**
	 * String.split in addLineToDbTable treats this as a regular expression; the constructor
	 * overwrites the default.
	 */
	private String dbInitFileSeparator = ";";
	protected SQLiteDatabase theDb;
	protected Context mContext;
	
	public BasicSQLiteHelper(Context context, String dbName, int version,
			String dbInitFileSeparator) {
		super(context, dbName, null, version);
		mContext = context;
		this.dbInitFileSeparator = dbInitFileSeparator;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.theDb = db;
		String DB_TBL_DICTIONARIES = SQLiteUtil.generateTableCreationQuery(DictionariesTable.TBL_DICTIONARIES, 
				DictionariesTable.COLUMN_DICT_ID , 
				DictionariesTable.DICT_TBL_COLUMNS, DictionariesTable.DICT_TBL_TYPES);
		
		String DB_TBL_ENTRIES = SQLiteUtil.generateTableCreationQuery(EntriesTable.TBL_ENTRIES, 
				EntriesTable.COLUMN_ENTRY_ID, 
				EntriesTable.ENTRIES_TBL_COLUMNS, EntriesTable.ENTRIES_TBL_TYPES);
		
		String DB_TBL_LINKS = SQLiteUtil.generateTableCreationQuery("links", 
				"_id", 
				LinksTable.LINKS_TBL_COLUMNS, LinksTable.LINKS_TBL_TYPES);
		
		

		// Dictionaries first, then entries, then links. SQLiteUtil builds each creation query with
		// _id as the key column.
		db.execSQL(DB_TBL_DICTIONARIES);
		db.execSQL(DB_TBL_ENTRIES);
		db.execSQL(DB_TBL_LINKS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(BasicSQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + EntriesTable.TBL_ENTRIES);
		db.execSQL("DROP TABLE IF EXISTS " + DictionariesTable.TBL_DICTIONARIES);
		db.execSQL("DROP TABLE IF EXISTS " + "links");
		onCreate(db);
	}

	/**
	 * Field 0 is the source word, field 2 the meaning, field 3 optional details and field 4 an
	 * optional integer verb flag. Example with ";": "cat/kitty;x;chat - minou" first inserts
	 * cat→chat and cat→minou from the meaning loop. The extra-word loop then inserts kitty→"chat -
	 * minou", keeping that meaning unsplit.
	 */
	public void addLineToDbTable(String line, long dictionary_id, SQLiteDatabase db) {
		String sourceWord;
		String meaning;
		int isVerb;
		String details = "";
		String[] splittedMeanings;
		String[] splittedWords;
		ContentValues values;

		Log.i(BasicSQLiteHelper.class.getName(),
				"Processing line: " + line);
		
		db.query(DictionariesTable.TBL_DICTIONARIES, new String[] {
						DictionariesTable.COLUMN_DICT_ID, DictionariesTable.COLUMN_SRC_LANG, DictionariesTable.COLUMN_TGT_LANG }, DictionariesTable.COLUMN_DICT_ID + "="
						+ dictionary_id, null, null, null, null).close();
		
		// Comment lines are dropped before any splitting.
		if (line.startsWith("#")) {
			return;
		}
		// split drops trailing empty fields, so "a;b;" gives two fields and is skipped as
		// incomplete.
		String[] fields = line.split(dbInitFileSeparator);
		if (fields.length < 3) {
			Log.i(BasicSQLiteHelper.class.getName(),
					"Skipped incomplete line");
			return;
		}

		sourceWord = fields[0].trim();
		meaning = fields[2].trim();
		if (fields.length >= 4) {
			// Details are kept untrimmed, unlike the word and meaning.
			details = fields[3];
		}
		
		isVerb = 0;
		
		if (fields.length >= 5) {
			try {
				String isVerbStr = fields[4];
				if (isVerbStr != null) {
					isVerbStr = isVerbStr.trim();
					if (!"".equals(isVerbStr)) {
						// A non-numeric flag such as "yes" falls into the catch and leaves isVerb
						// at 0.
						isVerb = Integer.parseInt(isVerbStr);
					}
				} else {
					Log.w(BasicSQLiteHelper.class.getName(),
							"isVerb field for word " + sourceWord + " is NULL");					
				}
			} catch (NumberFormatException e) {
				isVerb = 0;
			}
		}

		// Only a line with both word and meaning empty is skipped; a line with just one of them
		// empty is still inserted.
		if (sourceWord.length() == 0 && meaning.length() == 0) {
			return;
		}

		splittedMeanings = new String[] { meaning };
		splittedWords = new String[] { sourceWord };

		// " - " takes priority over "/". Once it is present, the meaning is split on " - " only, so
		// hyphens inside words stay.
		if (meaning.contains(" - ")) {
			splittedMeanings = meaning.split(" - ");
		} else if (meaning.contains("/")) {
			splittedMeanings = meaning.split("\\/");
		}
		
		if (sourceWord.contains("/")) {
			splittedWords = sourceWord.split("\\/");
		}

		int mCount = splittedMeanings.length;
		String m;
		String w;
		for (int j = 0; j < mCount; j++) {
			values = new ContentValues();
			m = splittedMeanings[j].trim();
			// Every split meaning is paired with the first word only.
			w = splittedWords[0].trim();
			values.put(EntriesTable.COLUMN_SOURCE_WORD, w);
			values.put(EntriesTable.COLUMN_MEANING, m);
			values.put(EntriesTable.COLUMN_DETAILS, details);			
			values.put(EntriesTable.COLUMN_DICT_ID, dictionary_id);
			values.put(EntriesTable.COLUMN_IS_VERB, isVerb);
			// Rows loaded from a word list are marked synced with 1.
			values.put(EntriesTable.COLUMN_IS_SYNCED, 1);
			values.put(EntriesTable.COLUMN_MODIFIED_DT, DateUtils.getDateTimeForDB(0));
			db.insert(EntriesTable.TBL_ENTRIES, null, values);
		}

		if (splittedWords.length > 1) {
			for (int j = 1; j < splittedWords.length; j++) {
				values = new ContentValues();
				values.put(EntriesTable.COLUMN_SOURCE_WORD, splittedWords[j].trim());
				values.put(EntriesTable.COLUMN_MEANING, meaning);
				values.put(EntriesTable.COLUMN_DETAILS, details);
				values.put(EntriesTable.COLUMN_DICT_ID, dictionary_id);
				values.put(EntriesTable.COLUMN_IS_VERB, isVerb);
				values.put(EntriesTable.COLUMN_IS_SYNCED, 1);
				values.put(EntriesTable.COLUMN_MODIFIED_DT, DateUtils.getDateTimeForDB(0));
				db.insert(EntriesTable.TBL_ENTRIES, null, values);
			}
		}
	}


	/**
	 * Returns 0 without inserting for an empty name, and otherwise the new row id, or -1 if
	 * SQLiteDatabase.insert fails. The description goes in as an empty string because that column
	 * is not null.
	 */
	protected long createDefaultDictionnary(String srcLang, String tgtLang, String name) {
		if (name.length() == 0) {
			return 0;
		}
		
		ContentValues values = new ContentValues();
		values.put(DictionariesTable.COLUMN_NAME, name);
		values.put(DictionariesTable.COLUMN_SRC_LANG, srcLang);
		values.put(DictionariesTable.COLUMN_TGT_LANG, tgtLang);
		values.put(DictionariesTable.COLUMN_DESCRIPTION, "");
		
		return this.theDb.insert(DictionariesTable.TBL_DICTIONARIES, null, values);
	}
}
