/*
 * Declares the EducationLeaflets table: producer, title, description, thumbnail, timestamps,
 * publish and modified dates, category, subcategory and url. It is registered with BaseDBTable
 * with _id as auto-increment.
 */
package com.galvonex.phr.db.table;

import android.database.sqlite.SQLiteOpenHelper;

import com.galvonex.phr.db.BaseDBTable;

public class EducationLeafletsTable extends BaseDBTable {
	
	public static final String TABLE_NAME = "EducationLeaflets";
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
	public static String _id = "_id";
	
	public EducationLeafletsTable(SQLiteOpenHelper dbHelper) {
		super(dbHelper, TABLE_NAME, EducationLeafletsTable.class);
		// No column is re-typed, so mTimeStamp, pTimpStamp, publishDate and modifiedDate all keep
		// BaseDBTable's default type, like the text fields.
		this.addAutoIncrement(_id);
	}
}
