/*
 * Declares the LatestPHRData table, holding per-user type, date, tag, unit, value, timestamp and a
 * count. It is registered with BaseDBTable with _id as auto-increment.
 */
package com.galvonex.phr.db.table;

import android.database.sqlite.SQLiteOpenHelper;

import com.galvonex.phr.db.BaseDBTable;

public class LatestPHRDataTable extends BaseDBTable {
	public static final String TABLE_NAME = "LatestPHRData";
	public static final String userId = "userId";
	public static final String Type = "Type";
	public static final String Date = "Date" ;
	public static final String Tag = "Tag" ;
	public static final String Unit = "Unit" ;
	public static final String Value = "Value" ;
	public static final String TimeStamp = "TimeStamp" ;
	public static final String count = "count" ;
	public static String _id = "_id";
	public LatestPHRDataTable(SQLiteOpenHelper dbHelper) {
		super(dbHelper, TABLE_NAME, LatestPHRDataTable.class);
		this.addAutoIncrement(_id);
		// count is the one re-typed column. It passes 1 as the third argument, whereas every other
		// three-argument modifyColumnType call in these tables passes 0.
		super.modifyColumnType(count, "INTEGER", 1);
	}
}
