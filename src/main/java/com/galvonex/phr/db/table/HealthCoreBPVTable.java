/*
 * Declares the HealthCoreBPV table: userId, timestamp, systolic and diastolic readings,
 * pressure_difference, msg, a start and end date and measure_time. It is registered with
 * BaseDBTable with _id as auto-increment.
 */
package com.galvonex.phr.db.table;

import android.database.sqlite.SQLiteOpenHelper;

import com.galvonex.phr.db.BaseDBTable;

public class HealthCoreBPVTable extends BaseDBTable {
	public static final String TABLE_NAME = "HealthCoreBPV";
	public static final String userId = "userId";
	public static final String timestamp = "timestamp";
	public static final String blood_sys = "blood_sys" ;
	public static final String pressure_difference = "pressure_difference" ;
	public static final String msg = "msg" ;
	public static final String start_date = "start_date" ;
	public static final String end_date = "end_date" ;
	public static final String blood_dia = "blood_dia" ;
	public static final String measure_time = "measure_time" ;
	public static String _id = "_id";
	
	public HealthCoreBPVTable(SQLiteOpenHelper dbHelper) {
		super(dbHelper, TABLE_NAME, HealthCoreBPVTable.class);
		// No column is re-typed, so blood_sys, blood_dia, pressure_difference and timestamp keep
		// BaseDBTable's default type rather than a numeric one set here.
		this.addAutoIncrement(_id);
	}
}
