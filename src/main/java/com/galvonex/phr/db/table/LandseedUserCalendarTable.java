/*
 * Declares the LandseedUserCalendar table: an identifykey, time, title, content, type and a set of
 * property columns (code, hospital, division, clinic, apn, date, time, number). The constructor
 * registers _id as auto-increment and then types every other column explicitly as TEXT.
 */
package com.galvonex.phr.db.table;

import android.database.sqlite.SQLiteOpenHelper;

import com.galvonex.phr.db.BaseDBTable;

public class LandseedUserCalendarTable extends BaseDBTable {
	public static final String TABLE_NAME = "LandseedUserCalendar";
	/**
	 * Each constant below has a matching TEXT call in the constructor; adding a column without one
	 * leaves it at the base type.
	 */
	public static final String identifykey = "identifykey";
	public static final String time = "time";
	public static final String title = "title" ;
	public static final String content = "content" ;
	public static final String type = "type" ;
	public static final String propertyCode = "propertyCode" ;
	public static final String propertyHospital = "propertyHospital" ;
	public static final String propertyDivision = "propertyDivision" ;
	public static final String propertyClinic = "propertyClinic" ;
	public static final String propertyApn = "propertyApn" ;
	public static final String propertyDate = "propertyDate" ;
	public static final String propertyTime = "propertyTime" ;
	public static final String propertyNumber = "propertyNumber" ;
	public static String _id = "_id";
	
	public LandseedUserCalendarTable(SQLiteOpenHelper dbHelper) {
		super(dbHelper, TABLE_NAME, LandseedUserCalendarTable.class);
		this.addAutoIncrement(_id);
		// All thirteen non-_id columns are TEXT, so values such as time, propertyDate,
		// propertyTime and propertyNumber compare as strings in SQLite. For example, "9:00" sorts
		// after "10:00" because '9' is greater than '1'.
		super.modifyColumnType(identifykey, "TEXT");
		super.modifyColumnType(time, "TEXT");
		super.modifyColumnType(title, "TEXT");
		super.modifyColumnType(content, "TEXT");		
		super.modifyColumnType(type, "TEXT");
		// The property columns are typed one by one in the same order as their constants above.
		super.modifyColumnType(propertyCode, "TEXT");
		super.modifyColumnType(propertyHospital, "TEXT");
		super.modifyColumnType(propertyDivision, "TEXT");
		super.modifyColumnType(propertyClinic, "TEXT");
		super.modifyColumnType(propertyApn, "TEXT");
		super.modifyColumnType(propertyDate, "TEXT");
		super.modifyColumnType(propertyTime, "TEXT");
		super.modifyColumnType(propertyNumber, "TEXT");		
	}
}
