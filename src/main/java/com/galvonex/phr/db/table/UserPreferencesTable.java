/*
 * Names the columns of the UserPreferences table: one userId, one dataType and forty generic slots
 * from data_1 to data_40. The constructor passes its name and class to BaseDBTable and gives _id
 * to addAutoIncrement. No modifyColumnType call is made, so every slot column is left to whatever
 * typing BaseDBTable applies without one.
 */
package com.galvonex.phr.db.table;

import android.database.sqlite.SQLiteOpenHelper;

import com.galvonex.phr.db.BaseDBTable;

public class UserPreferencesTable extends BaseDBTable {
	public static final String TABLE_NAME = "UserPreferences";

	public static String _id 									= "_id";
	public static final String userId 					= "userId";
	/**
	 * The slots carry no meaning of their own in this class; any meaning given to a slot lives in
	 * the code that reads and writes rows, not here.
	 */
	public static final String dataType 				= "dataType";
	public static final String data_1 						= "data_1";
	public static final String data_2 						= "data_2";
	public static final String data_3 						= "data_3";	
	public static final String data_4 						= "data_4";	
	public static final String data_5 						= "data_5";	
	public static final String data_6 						= "data_6";	
	public static final String data_7 						= "data_7";	
	public static final String data_8 						= "data_8";
	public static final String data_9 						= "data_9";	
	public static final String data_10 						= "data_10";	
	public static final String data_11 						= "data_11";	
	public static final String data_12 						= "data_12";
	public static final String data_13 						= "data_13";
	public static final String data_14 						= "data_14";
	public static final String data_15 						= "data_15";
	public static final String data_16 						= "data_16";
	public static final String data_17 						= "data_17";
	public static final String data_18 						= "data_18";
	public static final String data_19 						= "data_19";
	public static final String data_20 						= "data_20";
	public static final String data_21 						= "data_21";
	public static final String data_22 						= "data_22";
	public static final String data_23 						= "data_23";
	public static final String data_24 						= "data_24";
	public static final String data_25 						= "data_25";
	public static final String data_26 						= "data_26";	
	public static final String data_27 						= "data_27";	
	public static final String data_28 						= "data_28";	
	public static final String data_29 						= "data_29";	
	public static final String data_30 						= "data_30";	
	public static final String data_31 						= "data_31";	
	public static final String data_32 						= "data_32";	
	public static final String data_33 						= "data_33";	
	public static final String data_34 						= "data_34";
	public static final String data_35 						= "data_35";	
	public static final String data_36 						= "data_36";	
	public static final String data_37 						= "data_37";	
	public static final String data_38 						= "data_38";
	public static final String data_39 						= "data_39";
	/**
	 * data_40 is the last slot; adding data_41 means a new constant here, and nothing in this
	 * class counts or loops over the slots.
	 */
	public static final String data_40 						= "data_40";

	public UserPreferencesTable(SQLiteOpenHelper sqliteHelper) {
		super(sqliteHelper, TABLE_NAME, UserPreferencesTable.class);
		// As in the other tables, the literal is used rather than the non-final _id field.
		addAutoIncrement("_id");
	}
}
