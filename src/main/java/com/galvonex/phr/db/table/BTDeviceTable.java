/*
 * Declares the BTDevice table: thirteen column constants besides _id, covering images, codes,
 * categories, sequence, version and lastModifiedTime, registered with BaseDBTable and with _id as
 * auto-increment.
 */
package com.galvonex.phr.db.table;

import android.database.sqlite.SQLiteOpenHelper;

import com.galvonex.phr.db.BaseDBTable;

public class BTDeviceTable extends BaseDBTable {
	public static final String TABLE_NAME = "BTDevice";
	public static final String operationimg = "operationimg";
	public static final String itemimg = "itemimg";
	public static final String categoryimg = "categoryimg";
	public static final String btcode = "btcode";
	public static final String connect = "connect";
	public static final String datatype = "datatype";
	public static final String itemtype = "itemtype";
	public static final String category = "category";
	public static final String item = "item";
	public static final String categoryname = "categoryname";
	public static final String sequence = "sequence";
	public static final String version = "version";
	public static final String lastModifiedTime = "lastModifiedTime";
	public static String _id = "_id";
	
	public BTDeviceTable(SQLiteOpenHelper dbHelper) {
		super(dbHelper, TABLE_NAME, BTDeviceTable.class);
		// No modifyColumnType call follows, so every column apart from _id takes BaseDBTable's
		// default type, including sequence, version and lastModifiedTime, which may look numeric.
		this.addAutoIncrement(_id);
	}
}
