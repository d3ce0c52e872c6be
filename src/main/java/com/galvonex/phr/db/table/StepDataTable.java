/*
 * Names the columns of the StepData table and passes its name and class to BaseDBTable, giving _id
 * to addAutoIncrement.
 */
package com.galvonex.phr.db.table;

import android.database.sqlite.SQLiteOpenHelper;

import com.galvonex.phr.db.BaseDBTable;

public class StepDataTable extends BaseDBTable{
	public static final String TABLE_NAME 	= "StepData";
	
	public static String _id 				= "_id"; 
	public static final String userId 		= "userId";
	public static final String Steps 		= "Steps";
	public static final String Type 		= "Type";
	public static final String Source 		= "Source";
	public static final String RecordTime	= "RecordTime";
	public static final String TimeStamp 	= "TimeStamp";
	public static final String AccessPHRName = "AccessPHRName";	
	
	public StepDataTable(SQLiteOpenHelper sqliteHelper) {
		super(sqliteHelper, TABLE_NAME, StepDataTable.class);
		addAutoIncrement("_id");
		// AccessPHRName is declared TEXT with an extra value argument and TimeStamp INTEGER
		// without one; Steps and RecordTime get no type call.
		modifyColumnType(AccessPHRName, "TEXT", "");
		modifyColumnType(TimeStamp, "INTEGER");	
	}
}
