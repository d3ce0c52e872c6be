/*
 * Describes the AuthHospitalItem table by name and columns, and when built registers _id as
 * auto-increment and gives status an explicit INTEGER type.
 */
package com.galvonex.phr.db.table;

import android.database.sqlite.SQLiteOpenHelper;

import com.galvonex.phr.db.BaseDBTable;

public class AuthHospitalItemTable extends BaseDBTable{
	public static final String TABLE_NAME = "AuthHospitalItem";
	public static final String status = "status";
	public static final String dataId = "dataId";
	public static final String dataName = "dataName" ;
	public static final String PhrId = "PhrId" ;
	public static final String userId = "userId" ;
	public static final String hospitalId = "hospitalId" ;
	public static String _id = "_id";
	
	public AuthHospitalItemTable(SQLiteOpenHelper dbHelper) {
		super(dbHelper, TABLE_NAME, AuthHospitalItemTable.class);
		this.addAutoIncrement(_id);
		// status is passed with 0 as the third argument; dataId, dataName, PhrId, userId and
		// hospitalId get no call and keep the base type.
		super.modifyColumnType(status, "INTEGER", 0);
	}
}
