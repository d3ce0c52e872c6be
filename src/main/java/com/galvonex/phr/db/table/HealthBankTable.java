/*
 * Declares the HealthBank table. A row holds a main entry (mainId, mainNameTW, mainNameEN,
 * accessPHRName) for a userId, followed by five numbered item slots. Each slot has an id, an
 * itemNameTW, a quantity and a percentage. The constructor registers _id as auto-increment and
 * gives every numeric column an explicit type.
 */
package com.galvonex.phr.db.table;

import android.database.sqlite.SQLiteOpenHelper;

import com.galvonex.phr.db.BaseDBTable;

public class HealthBankTable extends BaseDBTable {
	public static final String TABLE_NAME = "HealthBank";
	public static final String mainId = "mainId";
	public static final String mainNameTW = "mainNameTW";
	public static final String mainNameEN = "mainNameEN";
	public static final String accessPHRName = "accessPHRName" ;
	public static final String userId = "userId" ;
	/**
	 * The slots are fixed columns suffixed _1 to _5. A sixth slot would need four new constants
	 * here and matching modifyColumnType calls in the constructor, or it would keep the base type.
	 */
	public static final String itemId_1 = "itemId_1" ;
	public static final String itemId_2 = "itemId_2" ;
	public static final String itemId_3 = "itemId_3" ;
	public static final String itemId_4 = "itemId_4" ;
	public static final String itemId_5 = "itemId_5" ;
	public static final String itemNameTW_1 = "itemNameTW_1" ;
	public static final String itemNameTW_2 = "itemNameTW_2" ;
	public static final String itemNameTW_3 = "itemNameTW_3" ;
	public static final String itemNameTW_4 = "itemNameTW_4" ;
	public static final String itemNameTW_5 = "itemNameTW_5" ;
	public static final String itemQuantity_1 = "itemQuantity_1" ;
	public static final String itemQuantity_2 = "itemQuantity_2" ;
	public static final String itemQuantity_3 = "itemQuantity_3" ;
	public static final String itemQuantity_4 = "itemQuantity_4" ;
	public static final String itemQuantity_5 = "itemQuantity_5" ;
	public static final String itemPercentage_1 = "itemPercentage_1" ;
	public static final String itemPercentage_2 = "itemPercentage_2" ;
	public static final String itemPercentage_3 = "itemPercentage_3" ;
	public static final String itemPercentage_4 = "itemPercentage_4" ;
	public static final String itemPercentage_5 = "itemPercentage_5" ;
	public static String _id = "_id";
	
	public HealthBankTable(SQLiteOpenHelper dbHelper) {
		super(dbHelper, TABLE_NAME, HealthBankTable.class);
		this.addAutoIncrement(_id);

		// mainId and the five item ids become INTEGER; the TW/EN name columns, accessPHRName and
		// userId get no call and keep the base type.
		super.modifyColumnType(mainId, "INTEGER");
		super.modifyColumnType(itemId_1, "INTEGER");
		super.modifyColumnType(itemId_2, "INTEGER");
		super.modifyColumnType(itemId_3, "INTEGER");
		super.modifyColumnType(itemId_4, "INTEGER");
		super.modifyColumnType(itemId_5, "INTEGER");
		// Quantities take INTEGER and percentages take REAL. Under SQLite affinity, a percentage
		// such as 12.5 is held as a floating-point value, and a whole quantity such as 3 is held
		// as an integer.
		super.modifyColumnType(itemQuantity_1, "INTEGER");
		super.modifyColumnType(itemQuantity_2, "INTEGER");
		super.modifyColumnType(itemQuantity_3, "INTEGER");
		super.modifyColumnType(itemQuantity_4, "INTEGER");
		super.modifyColumnType(itemQuantity_5, "INTEGER");
		super.modifyColumnType(itemPercentage_1, "REAL");
		super.modifyColumnType(itemPercentage_2, "REAL");
		super.modifyColumnType(itemPercentage_3, "REAL");
		super.modifyColumnType(itemPercentage_4, "REAL");
		super.modifyColumnType(itemPercentage_5, "REAL");
	}
}
