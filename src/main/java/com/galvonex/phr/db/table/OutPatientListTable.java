/*
 * Names the columns of the OutPatientList table as string constants; the constructor passes the
 * table name and this class's Class object to BaseDBTable, then hands _id to addAutoIncrement.
 */
package com.galvonex.phr.db.table;

import android.database.sqlite.SQLiteOpenHelper;

import com.galvonex.phr.db.BaseDBTable;

public class OutPatientListTable extends BaseDBTable {
	public static final String TABLE_NAME = "OutPatientList";

	/**
	 * Unlike the other names, this one is not final, so code elsewhere can reassign it.
	 */
	public static String _id = "_id";
	public static final String countNumber = "countNumber";
	public static final String doctor = "doctor";
	public static final String depart = "depart";
	public static final String hospitalId = "hospitalId";
	public static final String roomId = "roomId";
	public static final String status = "status";
	public static final String timeSlot = "timeSlot";
	public static final String location = "location";
	public static final String seq = "seq";

	public OutPatientListTable(SQLiteOpenHelper sqliteHelper) {
		super(sqliteHelper, TABLE_NAME, OutPatientListTable.class);
		addAutoIncrement("_id");
	}
}
