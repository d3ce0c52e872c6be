/*
 * Names the columns of the PushMessage table and passes its name and class to BaseDBTable, with
 * _id given to addAutoIncrement.
 */
package com.galvonex.phr.db.table;

import android.database.sqlite.SQLiteOpenHelper;

import com.galvonex.phr.db.BaseDBTable;

public class PushMessageTable extends BaseDBTable {
	public static final String TABLE_NAME = "PushMessage";

	public static String _id = "_id";
	public static final String userId = "userId";
	public static final String message = "message";
	public static final String message_send_time = "message_send_time";
	public static final String type = "type";
	public static final String url = "url";
	public static final String msg_id = "msg_id";
	public static final String active = "active";
	public static final String m_title = "m_title";
	public static final String click_action = "click_action";

	public PushMessageTable(SQLiteOpenHelper sqliteHelper) {
		super(sqliteHelper, TABLE_NAME, PushMessageTable.class);
		addAutoIncrement("_id");

		// active is the only column given a type here, INTEGER with 0 as the extra argument;
		// message_send_time, msg_id and the rest get no modifyColumnType call.
		modifyColumnType(active, "INTEGER", 0);
	}
}
