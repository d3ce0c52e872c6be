/*
 * Names the columns of the PHRData table and passes its name and class to BaseDBTable, then hands
 * _id to addAutoIncrement and overrides the types of two columns.
 */
package com.galvonex.phr.db.table;

import android.database.sqlite.SQLiteOpenHelper;

import com.galvonex.phr.db.BaseDBTable;

public class PHRDataTable extends BaseDBTable{
	public static final String TABLE_NAME = "PHRData";
	
	public static String _id = "_id";
	public static final String userId = "userId";
	public static final String Type = "Type";	
	public static final String Value = "Value";	
	public static final String Unit = "Unit";	
	public static final String Source = "Source";
	public static final String Date = "Date";	
	public static final String TimeStamp =	"TimeStamp";
	public static final String Note = "Note";	
	public static final String ReferenceRange = "ReferenceRange";
	public static final String Warning = "Warning";
	public static final String Tag = "Tag";
	public static final String count = "count";
	public static final String AccessPHRName = "AccessPHRName";

	public PHRDataTable(SQLiteOpenHelper sqliteHelper) {
		super(sqliteHelper, TABLE_NAME, PHRDataTable.class);
		addAutoIncrement("_id");
		// AccessPHRName is declared TEXT and count INTEGER, each with an extra value argument;
		// Value, Date, TimeStamp and the rest get no modifyColumnType call.
		modifyColumnType(AccessPHRName, "TEXT","");
		modifyColumnType(count, "INTEGER",1);
	}
}
