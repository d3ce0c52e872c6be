/*
 * Declares the EducationDBList table with sort, name and Number columns, registered with
 * BaseDBTable and with _id as auto-increment.
 */
package com.galvonex.phr.db.table;

import android.database.sqlite.SQLiteOpenHelper;

import com.galvonex.phr.db.BaseDBTable;

public class EducationDBListTable extends BaseDBTable {
	public static final String TABLE_NAME = "EducationDBList";
	public static final String sort = "sort";
	public static final String name = "name";
	public static final String Number = "Number";
	public static String _id = "_id";
	
	public EducationDBListTable(SQLiteOpenHelper dbHelper) {
		super(dbHelper, TABLE_NAME, EducationDBListTable.class);
		this.addAutoIncrement(_id);
		// Only sort is re-typed as INTEGER, by the two-argument call; Number keeps the base type
		// despite its name.
		super.modifyColumnType(sort, "INTEGER");
	}
}
