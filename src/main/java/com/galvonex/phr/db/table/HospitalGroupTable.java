package com.galvonex.phr.db.table;

import android.database.sqlite.SQLiteOpenHelper;

import com.galvonex.phr.db.BaseDBTable;

/**
 * Schema for "HospitalGroup", with the same layout as DisclaimerTable and HamiPointTable.
 */
public class HospitalGroupTable extends BaseDBTable {
	public static final String TABLE_NAME = "HospitalGroup";
	public static final String hospitalGroupIndex = "hospitalGroupIndex";
	public static final String title = "title";
	public static final String content = "content" ;
	public static String _id = "_id";
	
	public HospitalGroupTable(SQLiteOpenHelper dbHelper) {
		super(dbHelper, TABLE_NAME, HospitalGroupTable.class);
		this.addAutoIncrement(_id);
		// INTEGER lets hospitalGroupIndex order numerically, 2 before 10.
		super.modifyColumnType(hospitalGroupIndex, "INTEGER");
	}
}
