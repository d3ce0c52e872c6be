/*
 * Names the columns of the RSS table and passes its name and class to BaseDBTable, giving _id to
 * addAutoIncrement; every other column, pubDate included, gets no modifyColumnType call.
 */
package com.galvonex.phr.db.table;

import android.database.sqlite.SQLiteOpenHelper;

import com.galvonex.phr.db.BaseDBTable;

public class RSSTable extends BaseDBTable {
	public static final String TABLE_NAME = "RSS";

	public static String _id 		= "_id";
	public static final String title 		= "title";
	public static final String contents 	= "contents";
	public static final String pubDate 		= "pubDate";
	public static final String category 	= "category";
	public static final String creator 		= "creator";
	public static final String dataType 	= "dataType";
	public static final String coverUrl 	= "coverUrl";
	/**
	 * dataId is an ordinary column; only _id is passed to addAutoIncrement.
	 */
	public static final String dataId 		= "dataId";

	public RSSTable(SQLiteOpenHelper sqliteHelper) {
		super(sqliteHelper, TABLE_NAME, RSSTable.class);

		addAutoIncrement("_id");
	}
}
