/*
 * Names the columns of the UserRegister table and passes its name and class to BaseDBTable, giving
 * _id to addAutoIncrement; no column types are changed.
 */
package com.galvonex.phr.db.table;

import android.database.sqlite.SQLiteOpenHelper;

import com.galvonex.phr.db.BaseDBTable;

public class UserRegisterTable extends BaseDBTable {
	public static final String TABLE_NAME				= "UserRegister";
	
	public static String _id 							= "_id";
	public static final String userId 					= "userId";
	public static final String timeSolt					= "timeSolt";
	public static final String timeSoltName 			= "timeSoltName";
	/**
	 * opdDate and opdDate_t are two separate columns; the constructor makes no type distinction
	 * between them.
	 */
	public static final String opdDate	 				= "opdDate";
	public static final String opdDate_t 				= "opdDate_t";
	public static final String weekDay 					= "weekDay";
	public static final String drName 					= "drName";
	/**
	 * hospitalId pairs with hospitalName here, while OutPatientInfo and OutPatientList carry
	 * hospitalId without a name column.
	 */
	public static final String hospitalId 				= "hospitalId";
	public static final String hospitalName 			= "hospitalName";
	public static final String careRoom 				= "careRoom";	
	public static final String dptName 					= "dptName";	
	public static final String seeSeq 					= "seeSeq";	
	
	public UserRegisterTable(SQLiteOpenHelper sqliteHelper) {
		super(sqliteHelper, TABLE_NAME, UserRegisterTable.class);
		addAutoIncrement("_id");
	}
}
