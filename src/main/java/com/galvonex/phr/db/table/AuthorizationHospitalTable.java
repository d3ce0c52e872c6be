/*
 * Defines the AuthorizationHospital table's column names; the constructor passes them to
 * BaseDBTable with _id auto-incremented and State re-typed.
 */
package com.galvonex.phr.db.table;

import android.database.sqlite.SQLiteOpenHelper;

import com.galvonex.phr.db.BaseDBTable;

public class AuthorizationHospitalTable extends BaseDBTable{
	public static final String TABLE_NAME = "AuthorizationHospital";
	public static final String State = "State";
	public static final String hospitalId = "hospitalId";
	public static final String dataId = "dataId";
	public static final String hospitalName = "hospitalName" ;
	public static final String userId = "userId" ;
	public static final String authCount = "authCount" ;
	public static String _id = "_id";
	
	public AuthorizationHospitalTable(SQLiteOpenHelper dbHelper) {
		super(dbHelper, TABLE_NAME, AuthorizationHospitalTable.class);
		this.addAutoIncrement(_id);
		// State becomes INTEGER with 0 as the third argument, while authCount gets no call here
		// and so keeps the base type, not INTEGER.
		super.modifyColumnType(State, "INTEGER", 0);
	}
}
