/*
 * Wraps direct SQLiteDatabase access to the dictionaries, entries and links tables, turning rows
 * into Dictionary, DictionaryEntry and Link objects. open must be called first, since every other
 * data method uses the database field it sets, and close releases it through the helper. Each
 * create method inserts a row and reads it back by its new _id, and each list method walks a
 * full-table cursor. The fixed column arrays set the order in which the cursorTo* mappers read by
 * index.
 */
package com.ixvino.android.lingualib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixvino.android.lingualib.model.Dictionary;
import com.ixvino.android.lingualib.model.DictionaryEntry;
import com.ixvino.android.lingualib.model.Link;

import java.util.ArrayList;
import java.util.List;

public class BasicSQLiteDataSource {

	// Database fields
	protected SQLiteDatabase database;
	protected BasicSQLiteHelper dbHelper;
	// The *_TBL_COLUMNS arrays leave out the "_id" key, which the cursors below read first.
	private String[] allColumns_dicts_table = { DictionariesTable.COLUMN_DICT_ID, DictionariesTable.COLUMN_NAME,
			DictionariesTable.COLUMN_SRC_LANG, DictionariesTable.COLUMN_TGT_LANG, DictionariesTable.COLUMN_DESCRIPTION };
	private String[] allColumns_entries_table = { EntriesTable.COLUMN_ENTRY_ID, EntriesTable.COLUMN_DICT_ID,
			EntriesTable.COLUMN_SOURCE_WORD, EntriesTable.COLUMN_MEANING, EntriesTable.COLUMN_DETAILS };
	/**
	 * Same order as cursorToLink reads: id, source entry, target entry, kind.
	 */
	private String[] allColumns_links_table = { "_id", "src_entry_id", "tgt_entry_id", "link_kind" };
	
	public BasicSQLiteDataSource(Context context, String dbName, int dbVersion, String dbInitFileSeparator) {
		dbHelper = new BasicSQLiteHelper(context, dbName, dbVersion, dbInitFileSeparator);
	}

	/**
	 * A writable handle serves both the reads and the writes below.
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}


	public Dictionary createDictionary(String name, String srcLang, String tgtLang, String description) {
		ContentValues values = new ContentValues();
		values.put(DictionariesTable.COLUMN_NAME, name);
		values.put(DictionariesTable.COLUMN_SRC_LANG, srcLang);
		values.put(DictionariesTable.COLUMN_TGT_LANG, tgtLang);
		values.put(DictionariesTable.COLUMN_DESCRIPTION, description);
		long insertId = database.insert(DictionariesTable.TBL_DICTIONARIES, null,
				values);
		// Reading the row back returns it as stored, including its generated _id.
		Cursor cursor = database.query(DictionariesTable.TBL_DICTIONARIES,
				allColumns_dicts_table, DictionariesTable.COLUMN_DICT_ID + " = " + insertId, null,
				null, null, null);
		cursor.moveToFirst();
		Dictionary data = cursorToDictionary(cursor);
		cursor.close();
		return data;
	}

	public void deleteDictionary(Dictionary dictionary) {
		long id = dictionary.getId();
		System.out.println("Dictionary deleted with id: " + id);
		database.delete(DictionariesTable.TBL_DICTIONARIES, DictionariesTable.COLUMN_DICT_ID
				+ " = " + id, null);
	}

	public List<Dictionary> getAllDictionaries() {
		List<Dictionary> data = new ArrayList<Dictionary>();

		Cursor cursor = database.query(DictionariesTable.TBL_DICTIONARIES,
				allColumns_dicts_table, null, null, null, null, null);

		// On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Dictionary dict = cursorToDictionary(cursor);
			data.add(dict);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return data;
	}

	private Dictionary cursorToDictionary(Cursor cursor) {
		Dictionary data = new Dictionary();
		// Indexes follow allColumns_dicts_table: 0 _id, 1 name, 2 source language, 3 target
		// language, 4 description.
		data.setId(cursor.getLong(0));
		data.setName(cursor.getString(1));
		data.setSourceLang(cursor.getString(2));
		data.setTargetLang(cursor.getString(3));
		data.setDescription(cursor.getString(4));
		return data;
	}
	
	
	
	
	public DictionaryEntry createDictionaryEntry(long dictId, String srcLang, String tgtLang, 
			String context, String sourceWord, String meaning, String details) {
		ContentValues values = new ContentValues();
		// Only these four values are written; synced and is_verb take their column default of 0,
		// and modified_dt stays null.
		values.put(EntriesTable.COLUMN_DICT_ID, dictId);
		values.put(EntriesTable.COLUMN_SOURCE_WORD, sourceWord);
		values.put(EntriesTable.COLUMN_MEANING, meaning);
		values.put(EntriesTable.COLUMN_DETAILS, details);
		long insertId = database.insert(EntriesTable.TBL_ENTRIES, null,
				values);
		Cursor cursor = database.query(EntriesTable.TBL_ENTRIES,
				allColumns_entries_table, EntriesTable.COLUMN_ENTRY_ID + " = " + insertId, null,
				null, null, null);
		cursor.moveToFirst();
		DictionaryEntry newEntry = cursorToDictionaryEntry(cursor);
		cursor.close();
		return newEntry;
	}

	public void deleteDictionaryEntry(long data_id) {
		System.out.println("Deleting entry with id: " + data_id);
		// The entry row goes first, then every link naming it as target and then as source, so no
		// link is left referring to the deleted id.
		database.delete(EntriesTable.TBL_ENTRIES, EntriesTable.COLUMN_ENTRY_ID
				+ " = " + data_id, null);
		
		// cascade delete (delete all links related to this data entry)
		database.delete("links", "tgt_entry_id"
				+ " = " + data_id, null);
		database.delete("links", "src_entry_id = ?", new String[] { String.valueOf(data_id) });
	}

	public List<DictionaryEntry> getAllDictionaryEntries() {
		List<DictionaryEntry> entries = new ArrayList<DictionaryEntry>();

		Cursor cursor = database.query(EntriesTable.TBL_ENTRIES,
				allColumns_entries_table, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			DictionaryEntry dictEntry = cursorToDictionaryEntry(cursor);
			entries.add(dictEntry);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return entries;
	}

	private DictionaryEntry cursorToDictionaryEntry(Cursor cursor) {
		DictionaryEntry entry = new DictionaryEntry();
		// Indexes follow allColumns_entries_table: 0 _id, 1 dict_id, 2 source word, 3 meaning, 4
		// details.
		entry.setId(cursor.getLong(0));
		entry.setDictId(cursor.getLong(1));
		entry.setSourceWord(cursor.getString(2));
		entry.setMeaning(cursor.getString(3));
		entry.setDetails(cursor.getString(4));
		return entry;
	}
	
	
	
	

	/**
	 * The kind is stored as link_kind, and the returned Link is read back with its new _id.
	 */
	public Link createLink(long srcEntryId, long tgtEntryId, String kind) {
		ContentValues values = new ContentValues();
		values.put("src_entry_id", srcEntryId);
		values.put("tgt_entry_id", tgtEntryId);
		values.put("link_kind", kind);
		long insertId = database.insert("links", null,
				values);
		Cursor cursor = database.query("links",
				allColumns_links_table, "_id" + " = " + insertId, null,
				null, null, null);
		cursor.moveToFirst();
		Link newLink = cursorToLink(cursor);
		cursor.close();
		return newLink;
	}

	public void deleteLink(long id) {
		System.out.println("Deleting Link with id: " + id);
		database.delete("links", "_id"
				+ " = " + id, null);
	}

	/**
	 * Same empty-cursor behaviour as getAllDictionaries: an empty links table gives an empty list.
	 */
	public List<Link> getAllLinks() {
		List<Link> links = new ArrayList<Link>();

		Cursor cursor = database.query("links",
				allColumns_links_table, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Link link = cursorToLink(cursor);
			links.add(link);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return links;
	}

	private Link cursorToLink(Cursor cursor) {
		Link link = new Link();
		link.setId(cursor.getLong(0));
		link.setSrcEntryId(cursor.getLong(1));
		link.setTgtEntryId(cursor.getLong(2));
		link.setLinkKind(cursor.getString(3));
		return link;
	}

}
