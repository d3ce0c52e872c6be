/*
 * Declares the AuthorizationItem table's columns and registers the table with BaseDBTable, making
 * _id auto-increment and status an INTEGER column.
 */
package com.galvonex.phr.db.table;

import android.database.sqlite.SQLiteOpenHelper;

import com.galvonex.phr.db.BaseDBTable;

public class AuthorizationItemTable extends BaseDBTable{
	public static final String TABLE_NAME = "AuthorizationItem";
	public static final String status = "status";
	public static final String dataId = "dataId";
	public static final String dataName = "dataName" ;
	public static final String PhrId = "PhrId" ;
	public static final String userId = "userId" ;
	public static final String dataType = "dataType" ;
	public static final String familyId = "familyId" ;
	public static String _id = "_id";
	
	public AuthorizationItemTable(SQLiteOpenHelper dbHelper) {
		super(dbHelper, TABLE_NAME, AuthorizationItemTable.class);
		this.addAutoIncrement(_id);
		// Only status is re-typed, with 0 as the third argument; dataType, familyId and the id and
		// name columns keep the base type.
		super.modifyColumnType(status, "INTEGER", 0);
	}
}
