/*
 * Names the columns of the PHRType table and passes its name and class to BaseDBTable; it shares
 * phrTypeID, nameEN, nameTW and createTime with PHRTypeSubTag but has no tag or modifyTime
 * columns.
 */
package com.galvonex.phr.db.table;

import android.database.sqlite.SQLiteOpenHelper;

import com.galvonex.phr.db.BaseDBTable;

public class PHRTypeTable extends BaseDBTable{
	public static final String TABLE_NAME = "PHRType";

	public static String _id 							= "_id";
	public static final String userId 	= "userId";
	public static final String phrTypeID  = "phrTypeID";
	public static final String nameEN 		= "nameEN";
	public static final String nameTW 		= "nameTW";
	public static final String createTime 		= "createTime";

	public PHRTypeTable(SQLiteOpenHelper sqliteHelper) {
		super(sqliteHelper, TABLE_NAME, PHRTypeTable.class);
		addAutoIncrement("_id");

		// All four are declared TEXT; userId gets no type call.
		modifyColumnType(phrTypeID, "TEXT");
		modifyColumnType(nameTW, "TEXT");
		modifyColumnType(nameEN, "TEXT");
		modifyColumnType(createTime, "TEXT");
	}

}
