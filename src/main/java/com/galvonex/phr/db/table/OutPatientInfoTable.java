/*
 * Names the columns of the OutPatientInfo table as string constants; the constructor passes the
 * table name and this class's Class object to the BaseDBTable constructor, then hands the _id
 * column to addAutoIncrement.
 */
package com.galvonex.phr.db.table;

import android.database.sqlite.SQLiteOpenHelper;

import com.galvonex.phr.db.BaseDBTable;

public class OutPatientInfoTable extends BaseDBTable {
	public static final String TABLE_NAME = "OutPatientInfo";

	/**
	 * _id is the only name that is not final; the constructor passes the literal "_id" to
	 * addAutoIncrement, so reassigning this field does not change that call.
	 */
	public static String _id = "_id";
	public static final String refreshTime = "refreshTime";
	public static final String hospitalId = "hospitalId";
	/**
	 * Registration, outpatient-time and check-in-deadline columns come in per-period sets;
	 * outpatient time has forenoon, afternoon and night columns but no Saturday column.
	 */
	public static final String registrationNight = "registrationNight";
	public static final String registrationForenoon = "registrationForenoon";
	public static final String registrationSaturday = "registrationSaturday";	
	public static final String registrationAfternoon = "registrationAfternoon";	
	public static final String outPatientTimeForenoon = "outPatientTimeForenoon";
	public static final String outPatientTimeAfternoon = "outPatientTimeAfternoon";	
	public static final String outPatientTimeNight = "outPatientTimeNight";
	public static final String checkInDeadlineForenoon = "checkInDeadlineForenoon";	
	public static final String checkInDeadlineNight = "checkInDeadlineNight";
	public static final String checkInDeadlineSaturday = "checkInDeadlineSaturday";
	public static final String checkInDeadlineAfternoon = "checkInDeadlineAfternoon";
	public static final String dragEvenNumber		= "dragEvenNumber";
	public static final String dragOddNumber		= "dragOddNumber";
	public static final String institutionId			= "institutionId";
	public static final String institutionName			= "institutionName";

	public OutPatientInfoTable(SQLiteOpenHelper sqliteHelper) {
		super(sqliteHelper, TABLE_NAME, OutPatientInfoTable.class);
		// This literal must stay equal to the _id constant's value.
		addAutoIncrement("_id");
	}
}
