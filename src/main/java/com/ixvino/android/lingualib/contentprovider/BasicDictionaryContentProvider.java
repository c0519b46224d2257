/*
 * Exposes the dictionaries and entries tables of a SQLite database through Android's
 * ContentProvider interface, routing each content URI to a table by the match code set up in the
 * constructor. The constructor builds the public content URIs and the matcher from the authority a
 * subclass passes in. query, insert, update and delete then match the URI and pick the table; for
 * the single-row forms they add an _id condition taken from the URI's last segment. insert, update
 * and delete notify observers of the URI afterwards, and query registers its cursor to hear those
 * notifications. Every call goes through the database helper field, which must be set before any
 * of them runs.
 */
package com.ixvino.android.lingualib.contentprovider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.ixvino.android.lingualib.db.BasicSQLiteHelper;
import com.ixvino.android.lingualib.db.DictionariesTable;
import com.ixvino.android.lingualib.db.EntriesTable;

import java.util.Arrays;
import java.util.HashSet;

public abstract class BasicDictionaryContentProvider extends ContentProvider {

	// used for the UriMatcher
	private static final int DICTIONARIES = 10;
	private static final int DICT_ID = 20;
	private static final int ENTRIES = 30;
	/**
	 * Matched by the entries_dist path; query turns it into a DISTINCT query grouped by the first
	 * requested column.
	 */
	private static final int ENTRIES_DISTINCT = 35;
	private static final int ENTRY_ID = 40;
	private static final String DEFAULT_AUTORITY = "com.ixvino.android.lingualib";
	private static final String BASE_PATH_DICTS = "dictionaries";
	private static final String BASE_PATH_ENTRIES = "entries";
	private static final String BASE_PATH_ENTRIES_DISTINCT = "entries_dist";
	/**
	 * Overwritten by the constructor; insert builds the URI it returns from this value.
	 */
	protected static String authority = "com.ixvino.android.lingualib.contentprovider";
	/**
	 * Each constructor call sets these static URIs, so when several providers are built they hold
	 * the authority of the most recently constructed one.
	 */
	public static Uri CONTENT_URI_DICTS;
	public static Uri CONTENT_URI_ENTRIES;
	public static Uri CONTENT_URI_ENTRIES_DISTINCT;
	public static final String CONTENT_TYPE_DICTS = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/dictionaries";
	public static final String CONTENT_TYPE_ENTRIES = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/entries";
	public static final String CONTENT_TYPE_ENTRIES_DISTINCT = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/entries_dist";
	public static final String CONTENT_ITEM_TYPE_DICT = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/dictionary";
	public static final String CONTENT_ITEM_TYPE_ENTRY = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/entry";
	/**
	 * Per-instance matcher filled by the constructor. The '#' patterns match only a numeric
	 * segment, so a DICT_ID or ENTRY_ID match guarantees getLastPathSegment is digits.
	 */
	protected UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * Opened for reading in query and for writing in insert, update and delete. Nothing in this
	 * class assigns it, so it must be set before those calls.
	 */
	protected BasicSQLiteHelper database;

	public BasicDictionaryContentProvider(String authority) {
		BasicDictionaryContentProvider.authority = authority;
		BasicDictionaryContentProvider.CONTENT_URI_DICTS = Uri.parse("content://"
				+ authority + "/" + BASE_PATH_DICTS);
		BasicDictionaryContentProvider.CONTENT_URI_ENTRIES = Uri.parse("content://"
				+ authority + "/" + BASE_PATH_ENTRIES);
		BasicDictionaryContentProvider.CONTENT_URI_ENTRIES_DISTINCT = Uri.parse("content://"
				+ authority + "/" + BASE_PATH_ENTRIES_DISTINCT);
		// initialize the matcher
		sURIMatcher.addURI(authority, BASE_PATH_DICTS, DICTIONARIES);
		sURIMatcher.addURI(authority, BASE_PATH_DICTS + "/#", DICT_ID);
		sURIMatcher.addURI(authority, BASE_PATH_ENTRIES, ENTRIES);
		sURIMatcher.addURI(authority, BASE_PATH_ENTRIES + "/#", ENTRY_ID);
		sURIMatcher.addURI(authority, BASE_PATH_ENTRIES_DISTINCT, ENTRIES_DISTINCT);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] requestedColumns,
			String selection, String selectionArgs[], String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		// Runs before the URI switch, so a projection naming columns outside the URI's table fails
		// with "Unknown columns in projection". A null projection passes and selects all columns.
		checkColumns(uri, requestedColumns);
		String groupBy_clause = null;

		switch (sURIMatcher.match(uri)) {
		case DICTIONARIES:
			queryBuilder.setTables(DictionariesTable.TBL_DICTIONARIES);
			break;
		case DICT_ID:
			queryBuilder.setTables(DictionariesTable.TBL_DICTIONARIES);
			// The last segment is a numeric id, e.g. .../dictionaries/3 gives the condition _id=3.
			// The query builder ANDs this condition with any selection the caller passes.
			queryBuilder.appendWhere(DictionariesTable.COLUMN_DICT_ID + "="
					+ uri.getLastPathSegment());
			break;
		case ENTRIES:
			queryBuilder.setTables(EntriesTable.TBL_ENTRIES);
			break;
		case ENTRIES_DISTINCT:
			queryBuilder.setTables(EntriesTable.TBL_ENTRIES);
			// Grouping by the first requested column collapses its duplicates, e.g. projection
			// {source_word} returns each word once. This case needs a non-null, non-empty
			// projection.
			groupBy_clause = requestedColumns[0];
			queryBuilder.setDistinct(true);
			break;
		case ENTRY_ID:
			queryBuilder.setTables(EntriesTable.TBL_ENTRIES);
			queryBuilder.appendWhere(EntriesTable.COLUMN_ENTRY_ID + "="
					+ uri.getLastPathSegment());
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		
		// A readable handle is enough here, since query never writes.
		SQLiteDatabase db = database.getReadableDatabase();

		Cursor cursor = queryBuilder.query(db, requestedColumns, selection,
				selectionArgs, groupBy_clause, null, sortOrder);
		// make sure that potential listeners are getting notified
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		long id = 0;
		// Defaults to the entries table name; only the dictionaries branch replaces it, and the
		// final value becomes the path of the returned URI.
		String TABLE_NAME = EntriesTable.TBL_ENTRIES;

		switch (uriType) {
		case DICTIONARIES:
			id = sqlDB.insert(DictionariesTable.TBL_DICTIONARIES, null, values);
			TABLE_NAME = DictionariesTable.TBL_DICTIONARIES;
			break;
		case ENTRIES:
			id = sqlDB.insert(EntriesTable.TBL_ENTRIES, null, values);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return Uri.parse("content://" + authority + "/" + TABLE_NAME + "/" + id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		int rowsDeleted = 0;
		String id = null;

		switch (uriType) {
		// The whole-table forms pass the caller's selection through unchanged, so a null selection
		// deletes every row of the table.
		case DICTIONARIES:
			rowsDeleted = sqlDB.delete(DictionariesTable.TBL_DICTIONARIES,
					selection, selectionArgs);
			break;
		case DICT_ID:
			id = uri.getLastPathSegment();
			// With no extra selection, selectionArgs are dropped. Otherwise the id condition is
			// ANDed with the caller's selection in parentheses, e.g. "_id=5 and (dict_id=?)".
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(DictionariesTable.TBL_DICTIONARIES,
						DictionariesTable.COLUMN_DICT_ID + "=" + id, null);
			} else {
				rowsDeleted = sqlDB.delete(DictionariesTable.TBL_DICTIONARIES,
						DictionariesTable.COLUMN_DICT_ID + "=" + id + " and ("
								+ selection + ")", selectionArgs);
			}
			break;
		case ENTRIES:
			rowsDeleted = sqlDB.delete(EntriesTable.TBL_ENTRIES, selection,
					selectionArgs);
			break;
		case ENTRY_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(EntriesTable.TBL_ENTRIES,
						EntriesTable.COLUMN_ENTRY_ID + "=" + id, null);
			} else {
				rowsDeleted = sqlDB.delete(EntriesTable.TBL_ENTRIES,
						EntriesTable.COLUMN_ENTRY_ID + "=" + id + " and ("
								+ selection + ")", selectionArgs);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Observers of the given URI are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		int rowsUpdated = 0;
		String id = null;

		switch (uriType) {
		// As in delete, a null selection on the whole-table URI updates every row.
		case DICTIONARIES:
			rowsUpdated = sqlDB.update(DictionariesTable.TBL_DICTIONARIES,
					values, selection, selectionArgs);
			break;
		case DICT_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update(DictionariesTable.TBL_DICTIONARIES,
						values, DictionariesTable.COLUMN_DICT_ID + "=" + id,
						null);
			} else {
				rowsUpdated = sqlDB.update(DictionariesTable.TBL_DICTIONARIES,
						values, DictionariesTable.COLUMN_DICT_ID + "=" + id
								+ " and (" + selection + ")", selectionArgs);
			}
			break;
		case ENTRIES:
			rowsUpdated = sqlDB.update(EntriesTable.TBL_ENTRIES, values,
					selection, selectionArgs);
			break;
		// Same id-plus-selection rule as delete: the caller's arguments are used only when a
		// selection is given.
		case ENTRY_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update(EntriesTable.TBL_ENTRIES,
						values, EntriesTable.COLUMN_ENTRY_ID + "=" + id,
						null);
			} else {
				rowsUpdated = sqlDB.update(EntriesTable.TBL_ENTRIES,
						values, EntriesTable.COLUMN_ENTRY_ID + "=" + id
								+ " and (" + selection + ")", selectionArgs);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Notification goes to the URI the caller used, not to a per-row URI.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}

	/**
	 * Picks the allowed column names for the URI's table and rejects the whole projection if any
	 * single entry fails isAvailableColumn.
	 */
	private void checkColumns(Uri uri, String[] requestedProjection) {
		// The dictionary columns serve as the fallback for a URI that matches none of the cases
		// below.
		String[] knownColumns = new String[] { DictionariesTable.COLUMN_NAME,
				DictionariesTable.COLUMN_SRC_LANG, DictionariesTable.COLUMN_TGT_LANG,
				DictionariesTable.COLUMN_DESCRIPTION, DictionariesTable.COLUMN_DICT_ID };

		switch (sURIMatcher.match(uri)) {
		case ENTRIES:
			knownColumns = new String[] { EntriesTable.COLUMN_ENTRY_ID,
					EntriesTable.COLUMN_DICT_ID,
					EntriesTable.COLUMN_SOURCE_WORD,
					EntriesTable.COLUMN_MEANING, EntriesTable.COLUMN_DETAILS,
					EntriesTable.COLUMN_IS_SYNCED, EntriesTable.COLUMN_IS_VERB,
					EntriesTable.COLUMN_MODIFIED_DT };
			break;
		case ENTRIES_DISTINCT:
			knownColumns = new String[] { EntriesTable.COLUMN_ENTRY_ID,
					EntriesTable.COLUMN_DICT_ID,
					EntriesTable.COLUMN_SOURCE_WORD,
					EntriesTable.COLUMN_MEANING, EntriesTable.COLUMN_DETAILS,
					EntriesTable.COLUMN_IS_SYNCED, EntriesTable.COLUMN_IS_VERB,
					EntriesTable.COLUMN_MODIFIED_DT };
			break;
		case ENTRY_ID:
			knownColumns = new String[] { EntriesTable.COLUMN_ENTRY_ID,
					EntriesTable.COLUMN_DICT_ID,
					EntriesTable.COLUMN_SOURCE_WORD,
					EntriesTable.COLUMN_MEANING, EntriesTable.COLUMN_DETAILS,
					EntriesTable.COLUMN_IS_SYNCED, EntriesTable.COLUMN_IS_VERB,
					EntriesTable.COLUMN_MODIFIED_DT };
			break;
		case DICTIONARIES:
		case DICT_ID:
			knownColumns = new String[] { DictionariesTable.COLUMN_NAME,
					DictionariesTable.COLUMN_SRC_LANG, DictionariesTable.COLUMN_TGT_LANG,
					DictionariesTable.COLUMN_DESCRIPTION, DictionariesTable.COLUMN_DICT_ID };
			break;
		}

		// Check if all columns which are requested are available
		if (requestedProjection != null) {
			// A set gives a constant-time lookup for each requested column.
			HashSet<String> availableColumns = new HashSet<String>(
					Arrays.asList(knownColumns));

			for (String requestedColumn : requestedProjection) {
				if (!isAvailableColumn(requestedColumn, availableColumns)) {
					throw new IllegalArgumentException("Unknown columns in projection");
				}
			}
		}
	}

	/**
	 * Accepts a plain column name, optionally prefixed by "distinct " and suffixed by " as alias"
	 * with a word-character alias, both matched case-insensitively. For example, "DISTINCT
	 * source_word AS w" is reduced to "source_word" and checked against the set, while "meaning AS
	 * m-1" is rejected for its alias.
	 */
	private boolean isAvailableColumn(String column, HashSet<String> availableColumns) {
		// A null entry counts as unknown, which makes checkColumns throw.
		if (column == null) {
			return false;
		}
		String expression = column.trim();
		if (expression.toLowerCase().startsWith("distinct ")) {
			expression = expression.substring("distinct ".length()).trim();
		}
		int asIndex = expression.toLowerCase().indexOf(" as ");
		if (asIndex >= 0) {
			String alias = expression.substring(asIndex + " as ".length()).trim();
			if (!alias.matches("\\w+")) {
				return false;
			}
			expression = expression.substring(0, asIndex).trim();
		}
		return availableColumns.contains(expression);
	}

	/**
	 * Returns true as soon as any requested column, lowercased, contains " as " or "distinct".
	 */
	private boolean columnsIncludeCalculatedValue(String[] requestedProjection) {
		int requestedColumnsLength = requestedProjection.length;
		boolean valueFound = false;
		for (int counter = 0; counter < requestedColumnsLength; counter++) {
			String currentColumn = requestedProjection[counter].toLowerCase();
			if (currentColumn.contains(" as ") || currentColumn.contains("distinct")) {
				valueFound = true;
				break;
			}
		}
		
		return valueFound;
	}
	
	/**
	 * Builds "SELECT [DISTINCT] cols FROM tables [WHERE cond] GROUP BY firstColumn" as a string.
	 * For example, (true, {entries}, {source_word}, "") gives "SELECT DISTINCT source_word FROM
	 * entries GROUP BY source_word". Empty column or table arrays give an empty string.
	 */
	private String createSqlQuery(boolean isDistinct, String[] tableNames, String[] columns, 
			String whereCondition) {
		final String KEY_SELECT = "SELECT ";
		String ret = "";
		if (columns.length > 0 && tableNames.length > 0) {
			String str_distinct = (isDistinct ? "DISTINCT " : "");
			ret = "";
			
			// Build column part
			int COL_COUNT = columns.length;
			for (int i = 0; i < COL_COUNT; i++) {
				if (i == 0) {
					ret = KEY_SELECT + str_distinct + columns[i];
				} else {
					ret += ", " + columns[i];
				}
			}

			// Build table part
			COL_COUNT = tableNames.length;
			for (int i = 0; i < COL_COUNT; i++) {
				if (i == 0) {
					ret += " FROM " + tableNames[i];
				} else {
					ret += ", " + tableNames[i];
				}
			}
			
			// Build where part
			if (!whereCondition.trim().equals("")) {
				ret += " WHERE " + whereCondition;
			}
			
			// Build Group By part
			ret += " GROUP BY " + columns[0]; 
		}
		return ret;
	}
}
