/*
 * Declares the AlertMessage table as column-name constants, plus a constructor that hands the
 * helper, table name and this class to BaseDBTable, then registers _id through addAutoIncrement
 * and re-types one column.
 */
package com.galvonex.phr.db.table;

import android.database.sqlite.SQLiteOpenHelper;

import com.galvonex.phr.db.BaseDBTable;

public class AlertMessageTable extends BaseDBTable {
	public static final String TABLE_NAME = "AlertMessage";
	public static final String userId = "userId";
	public static final String type = "type";
	public static final String msg_id = "msg_id" ;
	public static final String message = "message" ;
	public static final String message_send_time = "message_send_time" ;
	public static final String m_title = "m_title" ;
	public static final String active = "active" ;
	public static final String url = "url" ;
	public static final String click_action = "click_action" ;
	public static String _id = "_id";

	public AlertMessageTable(SQLiteOpenHelper dbHelper) {
		super(dbHelper, TABLE_NAME, AlertMessageTable.class);
		this.addAutoIncrement(_id);
		// active is the only column re-typed here, as INTEGER with a third argument of 0; userId,
		// type, msg_id, message, url and the rest keep whatever type BaseDBTable assigns.
		super.modifyColumnType(active, "INTEGER", 0);
	}
}
