/*
 * Names the columns of the Question table and passes its name and class to BaseDBTable, giving _id
 * to addAutoIncrement.
 */
package com.galvonex.phr.db.table;

import android.database.sqlite.SQLiteOpenHelper;

import com.galvonex.phr.db.BaseDBTable;

public class QuestionTable extends BaseDBTable {
	public static final String TABLE_NAME = "Question";

	public static String _id 		= "_id";
	public static final String title 		= "title";
	public static final String dataId 		= "dataId";
	/**
	 * Nothing in this class ties categoryId to QuestionCategory; it is a plain column with no type
	 * call.
	 */
	public static final String categoryId 	= "categoryId";
	public static final String answer 		= "answer";

	public QuestionTable(SQLiteOpenHelper sqliteHelper) {
		super(sqliteHelper, TABLE_NAME, QuestionTable.class);

		addAutoIncrement("_id");
	}
}
