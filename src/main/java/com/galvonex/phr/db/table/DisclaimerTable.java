/*
 * Declares the Disclaimer table (an index, a title and content), with _id auto-incremented and the
 * index column typed as INTEGER.
 */
package com.galvonex.phr.db.table;

import android.database.sqlite.SQLiteOpenHelper;

import com.galvonex.phr.db.BaseDBTable;

public class DisclaimerTable extends BaseDBTable {
	public static final String TABLE_NAME = "Disclaimer";
	public static final String disclaimerIndex = "disclaimerIndex";
	public static final String title = "title";
	public static final String content = "content" ;
	public static String _id = "_id";
	
	public DisclaimerTable(SQLiteOpenHelper dbHelper) {
		super(dbHelper, TABLE_NAME, DisclaimerTable.class);
		this.addAutoIncrement(_id);
		// disclaimerIndex uses the two-argument form of modifyColumnType, without the extra 0 that
		// the flag columns in the other tables pass.
		super.modifyColumnType(disclaimerIndex, "INTEGER");
	}
}
