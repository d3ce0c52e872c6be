/*
 * Names the columns of the PHRInfo table, passes its name and class to BaseDBTable and gives _id
 * to addAutoIncrement.
 */
package com.galvonex.phr.db.table;

import android.database.sqlite.SQLiteOpenHelper;

import com.galvonex.phr.db.BaseDBTable;

public class PHRInfoTable extends BaseDBTable {
	public static final String TABLE_NAME = "PHRInfo";

	public static String _id = "_id";
	public static final String userId = "userId";
	public static final String phr_owner_id = "phr_owner_id";	
	public static final String type_NameTW = "type_NameTW";
	public static final String type_NameEN = "type_NameEN";
	public static final String genTime = "genTime";	
	public static final String saveTime = "saveTime";
	public static final String message =	"message";
	public static final String States = "States";
	public static final String phrFileName = "phrFileName";
	public static final String nickName = "nickName";

	public PHRInfoTable(SQLiteOpenHelper sqliteHelper) {
		super(sqliteHelper, TABLE_NAME, PHRInfoTable.class);
		addAutoIncrement("_id");
		
		// States is the only column whose type is set here: INTEGER, with 0 as the extra argument,
		// while genTime, saveTime and the other names get no modifyColumnType call.
		modifyColumnType(States, "INTEGER", 0);
	}
}
