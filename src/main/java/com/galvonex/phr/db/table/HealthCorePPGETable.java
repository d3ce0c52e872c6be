/*
 * Declares the HealthCorePPGE table: userId, timestamp, ppge, msg, start and end dates,
 * data_status and measure_date. It is registered with BaseDBTable with _id as auto-increment.
 */
package com.galvonex.phr.db.table;

import android.database.sqlite.SQLiteOpenHelper;

import com.galvonex.phr.db.BaseDBTable;

public class HealthCorePPGETable extends BaseDBTable {
	public static final String TABLE_NAME = "HealthCorePPGE";
	public static final String userId = "userId";
	public static final String timestamp = "timestamp";
	public static final String ppge = "ppge";
	public static final String msg = "msg";
	public static final String start_date = "start_date";
	public static final String end_date = "end_date";
	public static final String data_status = "data_status" ;
	public static final String measure_date = "measure_date" ;
	public static String _id = "_id";
	
	public HealthCorePPGETable(SQLiteOpenHelper dbHelper) {
		super(dbHelper, TABLE_NAME, HealthCorePPGETable.class);
		// No modifyColumnType call is made, so ppge and data_status keep the base type like the
		// date and text columns.
		this.addAutoIncrement(_id);
	}
}
