/*
 * Names the three columns of the QuestionCategory table and passes its name and class to
 * BaseDBTable, giving _id to addAutoIncrement; no column types are changed.
 */
package com.galvonex.phr.db.table;

import android.database.sqlite.SQLiteOpenHelper;

import com.galvonex.phr.db.BaseDBTable;

public class QuestionCategoryTable extends BaseDBTable {
	public static final String TABLE_NAME = "QuestionCategory";

	public static String _id = "_id";
	public static final String title = "title";
	public static final String dataId = "dataId";

	public QuestionCategoryTable(SQLiteOpenHelper sqliteHelper) {
		super(sqliteHelper, TABLE_NAME, QuestionCategoryTable.class);
		
		addAutoIncrement("_id");
	}
}
