/*
 * Declares the InstitutionServiceList table, with hospital-level columns (hospitalID,
 * hospitalName, areaName, logo) followed by groups of columns for each service. Most groups pair
 * one or two INTEGER columns with Icon and Name columns, and some add a telephone or URL column.
 * The constructor registers _id as auto-increment and forces each of those INTEGER columns to that
 * type with 0 as the third argument. Names, icons, telephones, URLs and the ulink columns keep
 * BaseDBTable's default type.
 */
package com.galvonex.phr.db.table;

import android.database.sqlite.SQLiteOpenHelper;

import com.galvonex.phr.db.BaseDBTable;

public class InstitutionServiceListTable extends BaseDBTable {
	public static final String TABLE_NAME = "InstitutionServiceList";
	/**
	 * None of the hospital-level columns is re-typed, so hospitalID keeps the base type like
	 * hospitalName and logo.
	 */
	public static final String hospitalID = "hospitalID";
	public static final String hospitalName = "hospitalName";
	public static final String areaName = "areaName" ;
	public static final String logo = "logo" ;
	public static final String visitingService = "visitingService" ;
	public static final String visitingServiceIcon = "visitingServiceIcon" ;
	public static final String visitingServiceName = "visitingServiceName" ;
	public static final String registrationService = "registrationService" ;
	public static final String registrationServiceIcon = "registrationServiceIcon" ;
	public static final String registrationServiceName = "registrationServiceName" ;
	public static final String informationService = "informationService" ;
	public static final String informationServiceIcon = "informationServiceIcon" ;
	public static final String informationServiceName = "informationServiceName" ;
	public static final String memberService = "memberService" ;
	public static final String memberServiceIcon = "memberServiceIcon" ;
	public static final String memberServiceName = "memberServiceName" ;
	public static final String visitingProgress = "visitingProgress" ;
	public static final String pharmacy = "pharmacy" ;
	public static final String visitingProgressName = "visitingProgressName" ;
	public static final String pharmacyName = "pharmacyName" ;
			
	/**
	 * reservation and reservationService are both typed INTEGER in the constructor;
	 * telReservation, the icon column and the two name columns are not.
	 */
	public static final String reservation = "reservation" ;
	public static final String reservationService = "reservationService" ;
	public static final String telReservation = "telReservation" ;
	public static final String reservationServiceIcon = "reservationServiceIcon" ;
	public static final String reservationServiceName = "reservationServiceName" ;
	public static final String reservationName = "reservationName" ;
			
	/**
	 * Mirrors the reservation group: outpatientRegistration and outpatientRegistrationService are
	 * INTEGER, while the tel, icon and name columns keep the base type.
	 */
	public static final String outpatientRegistration = "outpatientRegistration" ;
	public static final String outpatientRegistrationService = "outpatientRegistrationService" ;
	public static final String telOutpatientRegistration = "telOutpatientRegistration" ;
	public static final String outpatientRegistrationServiceIcon = "outpatientRegistrationServiceIcon" ;
	public static final String outpatientRegistrationServiceName = "outpatientRegistrationServiceName" ;
	public static final String outpatientRegistrationName = "outpatientRegistrationName" ;
			
	/**
	 * contactUs and contactUsService are INTEGER; contactUsTel, contactUsName and the service icon
	 * and name keep the base type.
	 */
	public static final String contactUs = "contactUs" ;
	public static final String contactUsName = "contactUsName" ;
	public static final String contactUsTel = "contactUsTel" ;
	public static final String contactUsService = "contactUsService" ;
	public static final String contactUsServiceIcon = "contactUsServiceIcon" ;
	public static final String contactUsServiceName = "contactUsServiceName" ;
			
	/**
	 * healthReport and reportService are re-typed to INTEGER, but ulinkHealthReport has no
	 * modifyColumnType call.
	 */
	public static final String ulinkHealthReport = "ulinkHealthReport" ;
	public static final String healthReport = "healthReport" ;
	public static final String reportService = "reportService" ;
	public static final String reportServiceIcon = "reportServiceIcon" ;
	public static final String reportServiceName = "reportServiceName" ;
	public static final String healthReportName = "healthReportName" ;
			
	/**
	 * promotionReport has no Service or Icon companion, only a Name column, and it is typed
	 * INTEGER in the last block of the constructor.
	 */
	public static final String promotionReport = "promotionReport" ;
	public static final String promotionReportName = "promotionReportName" ;

	/**
	 * ulinkReservation and ulinkOutpatientRegistration get no call. clinicTime, registeredQuery,
	 * registeredInfo, trackingReminder and registeredCancel are INTEGER, and registeredCancelUrl
	 * keeps the base type.
	 */
	public static final String ulinkReservation = "ulinkReservation" ;
	public static final String ulinkOutpatientRegistration = "ulinkOutpatientRegistration" ;
	public static final String clinicTime = "clinicTime" ;
	public static final String clinicTimeName = "clinicTimeName" ;
	public static final String registeredQuery = "registeredQuery" ;
	public static final String registeredQueryName = "registeredQueryName" ;
	public static final String registeredInfo = "registeredInfo" ;
	public static final String registeredInfoName = "registeredInfoName" ;
	public static final String trackingReminder = "trackingReminder" ;
	public static final String trackingReminderName = "trackingReminderName" ;
	public static final String registeredCancel = "registeredCancel" ;
	public static final String registeredCancelUrl = "registeredCancelUrl" ;
	
	/**
	 * voucher and coupon are INTEGER; their name columns and couponTel keep the base type.
	 */
	public static final String voucher = "voucher" ;
	public static final String voucherName = "voucherName" ;
	public static final String coupon = "coupon" ;
	public static final String couponName = "couponName" ;
	public static final String couponTel = "couponTel" ;
			
	/**
	 * examination is typed INTEGER; examinationName is not.
	 */
	public static final String examination = "examination" ;
	public static final String examinationName = "examinationName" ;
	public static String _id = "_id";
	
	public InstitutionServiceListTable(SQLiteOpenHelper dbHelper) {
		super(dbHelper, TABLE_NAME, InstitutionServiceListTable.class);
		this.addAutoIncrement(_id);
		// A new service column needs both a constant above and a call here. A constant without a
		// call keeps the base type, as the ulink columns do.
		super.modifyColumnType(visitingService, "INTEGER", 0);
		super.modifyColumnType(registrationService, "INTEGER", 0);
		super.modifyColumnType(informationService, "INTEGER", 0);
		super.modifyColumnType(memberService, "INTEGER", 0);
		super.modifyColumnType(reservationService, "INTEGER", 0);
		super.modifyColumnType(outpatientRegistrationService, "INTEGER", 0);
		super.modifyColumnType(contactUsService, "INTEGER", 0);
		super.modifyColumnType(reportService, "INTEGER", 0);
		super.modifyColumnType(visitingProgress, "INTEGER", 0);
		super.modifyColumnType(pharmacy, "INTEGER", 0);
				
		// These five are the clinic-time and registration query, info, reminder and cancel columns
		// from the ulink group.
		super.modifyColumnType(clinicTime, "INTEGER", 0);
		super.modifyColumnType(registeredQuery, "INTEGER", 0);
		super.modifyColumnType(registeredInfo, "INTEGER", 0);
		super.modifyColumnType(trackingReminder, "INTEGER", 0);
		super.modifyColumnType(registeredCancel, "INTEGER", 0);
				
		// voucher and coupon, from the voucher group.
		super.modifyColumnType(voucher, "INTEGER", 0);
		super.modifyColumnType(coupon, "INTEGER", 0);

		// examination, then the top-level columns of the reservation, outpatient registration,
		// contact, promotion and health report groups, whose Service columns were typed in the
		// first block.
		super.modifyColumnType(examination, "INTEGER", 0);
		super.modifyColumnType(reservation, "INTEGER", 0);
		super.modifyColumnType(outpatientRegistration, "INTEGER", 0);		
		super.modifyColumnType(contactUs, "INTEGER", 0);
		super.modifyColumnType(promotionReport, "INTEGER", 0);
		super.modifyColumnType(healthReport, "INTEGER", 0);	
	}
}
