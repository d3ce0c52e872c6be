/*
 * Names the columns of the PersonalBTDevice table and passes its name and class to BaseDBTable.
 * Unlike every other table here, it declares no _id column and calls setPrimaryKey on btmacaddress
 * instead of addAutoIncrement.
 */
package com.galvonex.phr.db.table;

import android.database.sqlite.SQLiteOpenHelper;

import com.galvonex.phr.db.BaseDBTable;

public class PersonalBTDeviceTable extends BaseDBTable {
	public static final String TABLE_NAME = "PersonalBTDevice";

	public static final String userId 		= "userId";
	public static final String phoneid 		= "phoneid";
	public static final String deviceid		= "deviceid";
	public static final String serialNumber	= "serialNumber";
	public static final String itemtype		= "itemtype";
	public static final String category 	= "category";
	public static final String categoryimg 	= "categoryimg";
	public static final String categoryname	= "categoryname";
	public static final String item	 		= "item";
	public static final String itemimg		= "itemimg";
	public static final String btmacaddress	= "btmacaddress";
	public static final String btcode		= "btcode";
	public static final String operationimg	= "operationimg";
	public static final String connect		= "connect";
	public static final String designate	= "designate";
	public static final String datatype		= "datatype";
	public static final String datasynctime	= "datasynctime";
	public static final String datalasttime	= "datalasttime";

	public PersonalBTDeviceTable(SQLiteOpenHelper sqliteHelper) {
		super(sqliteHelper, TABLE_NAME, PersonalBTDeviceTable.class);
		// Only btmacaddress is passed to setPrimaryKey; deviceid, serialNumber, phoneid and userId
		// are ordinary columns, so none of them takes part in the key.
		setPrimaryKey(btmacaddress);
	}
}
