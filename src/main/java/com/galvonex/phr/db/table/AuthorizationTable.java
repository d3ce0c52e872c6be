/*
 * Declares the Authorization table, which holds sharing and family fields for a user, and
 * registers it with BaseDBTable with _id auto-incremented and two columns typed as INTEGER.
 */
package com.galvonex.phr.db.table;

import android.database.sqlite.SQLiteOpenHelper;

import com.galvonex.phr.db.BaseDBTable;

public class AuthorizationTable extends BaseDBTable{
	public static final String TABLE_NAME = "Authorization";
	public static final String dataType = "dataType";
	public static final String shareState = "shareState";
	public static final String nickName = "nickName" ;
	public static final String userId = "userId" ;
	public static final String familyId = "familyId" ;
	public static final String family_CreateDate = "family_CreateDate" ;
	public static final String family_Satate = "family_Satate" ;
	public static final String RcodeDate = "RcodeDate" ;
	public static final String Rcode = "Rcode" ;
	public static String _id = "_id";
	
	public AuthorizationTable(SQLiteOpenHelper dbHelper) {
		super(dbHelper, TABLE_NAME, AuthorizationTable.class);
		this.addAutoIncrement(_id);
		
		// shareState and family_Satate are the only columns forced to INTEGER, each with 0 as the
		// third argument; family_CreateDate, RcodeDate, Rcode and nickName keep the base type.
		super.modifyColumnType(shareState, "INTEGER", 0);
		super.modifyColumnType(family_Satate, "INTEGER", 0);
	}
}
