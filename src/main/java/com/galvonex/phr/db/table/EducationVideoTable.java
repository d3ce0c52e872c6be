/*
 * Declares the EducationVideo table with the same column set as EducationLeaflets plus a hash
 * column, registered with BaseDBTable with _id as auto-increment.
 */
package com.galvonex.phr.db.table;

import android.database.sqlite.SQLiteOpenHelper;

import com.galvonex.phr.db.BaseDBTable;

public class EducationVideoTable extends BaseDBTable {
	
	public static final String TABLE_NAME = "EducationVideo";
	public static final String producer = "producer";
	public static final String title = "title" ;
	public static final String mTimeStamp = "mTimeStamp" ;
	public static final String pTimpStamp = "pTimpStamp" ;
	public static final String description = "description" ;
	public static final String thumbnail = "thumbnail" ;
	public static final String publishDate = "publishDate" ;
    public static final String modifiedDate = "modifiedDate" ;
    public static final String category = "category" ;
    public static final String subcategory = "subcategory" ;
    public static final String url = "url" ;
    /**
     * hash is the only column this table has that EducationLeaflets does not.
     */
    public static final String hash = "hash" ;
	public static String _id = "_id";
	
	public EducationVideoTable(SQLiteOpenHelper dbHelper) {
		super(dbHelper, TABLE_NAME, EducationVideoTable.class);
		// As in EducationLeaflets, no modifyColumnType call is made, so every column including the
		// timestamps keeps the base type.
		this.addAutoIncrement(_id);
	}
}
