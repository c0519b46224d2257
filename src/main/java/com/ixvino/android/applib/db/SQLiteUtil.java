package com.ixvino.android.applib.db;

public class SQLiteUtil {

	/**
	 * Builds "create table t (key integer primary key autoincrement, c1 type1, c2 type2);" from
	 * the parallel columns and types arrays.
	 */
	public static String generateTableCreationQuery(String table, String keyColumn, String[] columns, String[] types) {
		StringBuilder query = new StringBuilder("create table " + table + " (" + keyColumn + " integer primary key autoincrement");
		for (int i = 0; i < columns.length; i++)
			query.append(", ").append(columns[i]).append(" ").append(types[i]);
		return query.append(");").toString();
	}
}
