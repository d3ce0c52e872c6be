/*
 * Declares the LandseedUserProduct table: type, status, qrcode, title, content, price, checkin,
 * expiry and use times, plus an integer copy of the expiry. The constructor registers _id as
 * auto-increment and types every column explicitly.
 */
package com.galvonex.phr.db.table;

import android.database.sqlite.SQLiteOpenHelper;

import com.galvonex.phr.db.BaseDBTable;

public class LandseedUserProductTable extends BaseDBTable {
	public static final String TABLE_NAME = "LandseedUserProduct";
	public static final String type = "type";
	public static final String status = "status";
	public static final String qrcode = "qrcode" ;
	public static final String title = "title" ;
	public static final String content = "content" ;
	public static final String price = "price" ;
	public static final String checkin = "checkin" ;
	public static final String expiretime = "expiretime" ;
	public static final String usedatetime = "usedatetime" ;
	public static final String expiretimeInt = "expiretimeInt" ;
	public static String _id = "_id";
	
	public LandseedUserProductTable(SQLiteOpenHelper dbHelper) {
		super(dbHelper, TABLE_NAME, LandseedUserProductTable.class);
		this.addAutoIncrement(_id);
		// These nine columns are TEXT, including price and expiretime, so SQLite compares their
		// values as strings.
		super.modifyColumnType(type, "TEXT");
		super.modifyColumnType(status, "TEXT");
		super.modifyColumnType(qrcode, "TEXT");
		super.modifyColumnType(title, "TEXT");
		super.modifyColumnType(content, "TEXT");
		super.modifyColumnType(price, "TEXT");
		super.modifyColumnType(checkin, "TEXT");
		super.modifyColumnType(expiretime, "TEXT");
		super.modifyColumnType(usedatetime, "TEXT");	
		// expiretimeInt is the only INTEGER column, so ordering by expiry behaves numerically only
		// through it. For example, 100 is greater than 99 as integers, while "100" is less than
		// "99" as text.
		super.modifyColumnType(expiretimeInt, "INTEGER");				
	}
}
