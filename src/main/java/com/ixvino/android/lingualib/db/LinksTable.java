package com.ixvino.android.lingualib.db;

/**
 * Links between two entries of table "links"; its "_id" key is passed separately when the table
 * is created, as for the other tables.
 */
public class LinksTable {
	public static final String[] LINKS_TBL_COLUMNS = {
					"src_entry_id",
					"tgt_entry_id",
					"link_kind"
					};

	public static final String[] LINKS_TBL_TYPES = {
		"integer not null",
		"integer not null",
		"text"
		};
}
