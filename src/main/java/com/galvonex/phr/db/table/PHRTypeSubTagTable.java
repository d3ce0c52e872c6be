/*
 * Names the columns of the PHRTypeSubTag table, whose rows hold phrTypeID, tagID and subTagID
 * alongside English and TW names, and passes its name and class to BaseDBTable.
 */
package com.galvonex.phr.db.table;

import android.database.sqlite.SQLiteOpenHelper;

import com.galvonex.phr.db.BaseDBTable;

public class PHRTypeSubTagTable extends BaseDBTable{
	public static final String TABLE_NAME 	= "PHRTypeSubTag";

	public static String _id 							= "_id";
	public static final String userId 	= "userId";
	public static final String phrTypeID  = "phrTypeID";
	public static final String tagID  = "tagID";
	public static final String subTagID  = "subTagID";
	public static final String nameEN 		= "nameEN";
	public static final String nameTW 		= "nameTW";
	public static final String createTime 		= "createTime";
	public static final String modifyTime 		= "modifyTime";

	public PHRTypeSubTagTable(SQLiteOpenHelper sqliteHelper) {
		super(sqliteHelper, TABLE_NAME, PHRTypeSubTagTable.class);
		addAutoIncrement("_id");

		// Every column except _id and userId is declared TEXT through the two-argument
		// modifyColumnType, so the ID and time columns are declared TEXT, not INTEGER.
		modifyColumnType(phrTypeID, "TEXT");
		modifyColumnType(tagID, "TEXT");
		modifyColumnType(subTagID, "TEXT");
		modifyColumnType(nameEN, "TEXT");
		modifyColumnType(nameTW, "TEXT");
		modifyColumnType(createTime, "TEXT");
		modifyColumnType(modifyTime, "TEXT");
	}

}
