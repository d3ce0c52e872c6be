/*
 * Names the columns of the PrivacyClause table and passes its name and class to BaseDBTable, with
 * _id given to addAutoIncrement.
 */
package com.galvonex.phr.db.table;

import android.database.sqlite.SQLiteOpenHelper;

import com.galvonex.phr.db.BaseDBTable;

public class PrivacyClauseTable extends BaseDBTable {
	public static final String TABLE_NAME = "PrivacyClause";

	public static String _id = "_id";
	public static final String title = "title";
	public static final String content = "content";
	public static final String privacyIndex = "privacyIndex";

	public PrivacyClauseTable(SQLiteOpenHelper sqliteHelper) {
		super(sqliteHelper, TABLE_NAME, PrivacyClauseTable.class);
		addAutoIncrement("_id");

		// privacyIndex is declared INTEGER; title and content get no type call.
		modifyColumnType(privacyIndex, "INTEGER");
	}
}
