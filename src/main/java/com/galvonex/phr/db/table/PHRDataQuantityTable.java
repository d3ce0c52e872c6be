/*
 * Names the columns of the PHRDataQuantity table; after passing the table name and class to
 * BaseDBTable, the constructor hands _id to addAutoIncrement.
 */
package com.galvonex.phr.db.table;

import android.database.sqlite.SQLiteOpenHelper;

import com.galvonex.phr.db.BaseDBTable;

public class PHRDataQuantityTable extends BaseDBTable {
	public static final String TABLE_NAME = "PHRDataQuantity";

	public static String _id = "_id";
	public static final String userId = "userId";
	public static final String FileName = "FileName";
	public static final String Source = "Source";
	public static final String PHRType = "PHRType";
	public static final String AccessPHRName = "AccessPHRName";
	public static final String phR_Name = "phR_Name";
	public static final String create_Time = "create_Time";
	public static final String Tag =	"Tag";
	public static final String SortDate =	"SortDate";

	public PHRDataQuantityTable(SQLiteOpenHelper sqliteHelper) {
		super(sqliteHelper, TABLE_NAME, PHRDataQuantityTable.class);
		addAutoIncrement("_id");
		
		// AccessPHRName and Tag get an explicit TEXT type with an extra value argument; the other
		// columns get no modifyColumnType call here.
		modifyColumnType(AccessPHRName, "TEXT","");
		modifyColumnType(Tag, "TEXT","");
	}
}
