/*
 * Names the columns of the StepsDataBackup table and passes its name and class to BaseDBTable,
 * giving _id to addAutoIncrement.
 */
package com.galvonex.phr.db.table;

import android.database.sqlite.SQLiteOpenHelper;

import com.galvonex.phr.db.BaseDBTable;

public class StepsDataBackupTable extends BaseDBTable {
	public static final String TABLE_NAME	= "StepsDataBackup";
	public static String _id				= "_id";
	public static final String userId		= "userId";
	public static final String steps		= "steps";
	public static final String cal			= "cal";
	public static final String pulse		= "pulse";
	public static final String GenDate		= "GenDate";
	public static final String note			= "note";

	public StepsDataBackupTable(SQLiteOpenHelper sqliteHelper) {
		super(sqliteHelper, TABLE_NAME, StepsDataBackupTable.class);

		addAutoIncrement("_id");
		// steps, cal and pulse are declared INTEGER with 0 as the extra argument and note TEXT;
		// GenDate and userId get no type call.
		modifyColumnType(steps, "INTEGER", 0);
		modifyColumnType(cal, "INTEGER", 0);
		modifyColumnType(pulse, "INTEGER", 0);
		modifyColumnType(note, "TEXT", "");
	}

}
