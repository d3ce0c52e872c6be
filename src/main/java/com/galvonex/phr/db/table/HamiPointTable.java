/*
 * Declares the HamiPoint table (an index, a title and content), with _id auto-incremented and the
 * index column typed as INTEGER.
 */
package com.galvonex.phr.db.table;

import android.database.sqlite.SQLiteOpenHelper;

import com.galvonex.phr.db.BaseDBTable;

public class HamiPointTable extends BaseDBTable {
	public static final String TABLE_NAME = "HamiPoint";
	public static final String hamiPointIndex = "hamiPointIndex";
	public static final String title = "title";
	public static final String content = "content" ;
	public static String _id = "_id";
	
	public HamiPointTable(SQLiteOpenHelper dbHelper) {
		super(dbHelper, TABLE_NAME, HamiPointTable.class);
		this.addAutoIncrement(_id);
		// hamiPointIndex is re-typed by the two-argument call; title and content keep the base
		// type.
		super.modifyColumnType(hamiPointIndex, "INTEGER");
	}
}
