/*
 * Builds a flat record from the first row of an Android Cursor. It copies a user id, a type and up
 * to forty numbered text columns into public string fields. A field whose column is absent from
 * the cursor stays null, and so does every field when the cursor is null, closed or empty. When a
 * row is read, the constructor closes the cursor, so the caller must not use it afterwards.
 */
package app.model;

import android.database.Cursor;

/**
 * Holds only plain public strings with no validation, so any field can be null and callers must
 * check before use.
 */
public class DataRow {

    /**
     * Filled from the column named "userId" exactly as written; the name match is case-sensitive
     * as far as getColumnIndex is.
     */
    public String userId;
    /**
     * Filled from the column named "dataType"; like userId it keeps the camelCase column name,
     * unlike the numbered fields below.
     */
    public String dataType;
    /**
     * Fields data1 to data40 are filled from columns data_1 to data_40, with the field number
     * equal to the column suffix (data12 reads "data_12"). Adding a field means adding a matching
     * lookup block in the constructor.
     */
    public String data1;
    public String data2;
    public String data3;
    public String data4;
    public String data5;
    public String data6;
    public String data7;
    public String data8;
    public String data9;
    public String data10;
    public String data11;
    public String data12;
    public String data13;
    public String data14;
    public String data15;
    public String data16;
    public String data17;
    public String data18;
    public String data19;
    public String data20;
    public String data21;
    public String data22;
    public String data23;
    public String data24;
    public String data25;
    public String data26;
    public String data27;
    public String data28;
    public String data29;
    public String data30;
    public String data31;
    public String data32;
    public String data33;
    public String data34;
    public String data35;
    public String data36;
    public String data37;
    public String data38;
    public String data39;
    public String data40;

    /**
     * Reads only the first row of the cursor; any later rows are ignored. Nothing is thrown for a
     * null, closed or empty cursor: the guard below skips all reads and every field keeps its null
     * default.
     */
    public DataRow(Cursor cursor){
        // getCount() > 0 ensures moveToFirst below lands on a real row, so the getString calls
        // have data to read.
        if(cursor != null && !cursor.isClosed() && cursor.getCount() > 0){
            // Positions the cursor on row 0 wherever it was before, so a cursor already moved by
            // the caller still yields its first row.
            cursor.moveToFirst();

            // getColumnIndex returns -1 for an absent column; the check below then leaves the
            // field null instead of calling getString(-1).
            int userIdIndex = cursor.getColumnIndex("userId");
            if(userIdIndex > -1){
                userId = cursor.getString(userIdIndex);
            }

            // Each column is looked up independently, so a cursor carrying only some of these
            // columns fills just those fields.
            int dataTypeIndex = cursor.getColumnIndex("dataType");
            if(dataTypeIndex > -1){
                dataType = cursor.getString(dataTypeIndex);
            }

            // Numbered columns use an underscore before the number ("data_1"), while the field
            // names drop it (data1).
            int data1Index = cursor.getColumnIndex("data_1");
            if(data1Index > -1){
                data1 = cursor.getString(data1Index);
            }

            int data2Index = cursor.getColumnIndex("data_2");
            if(data2Index > -1){
                data2 = cursor.getString(data2Index);
            }

            int data3Index = cursor.getColumnIndex("data_3");
            if(data3Index > -1){
                data3 = cursor.getString(data3Index);
            }

            int data4Index = cursor.getColumnIndex("data_4");
            if(data4Index > -1){
                data4 = cursor.getString(data4Index);
            }

            int data5Index = cursor.getColumnIndex("data_5");
            if(data5Index > -1){
                data5 = cursor.getString(data5Index);
            }

            int data6Index = cursor.getColumnIndex("data_6");
            if(data6Index > -1){
                data6 = cursor.getString(data6Index);
            }

            int data7Index = cursor.getColumnIndex("data_7");
            if(data7Index > -1){
                data7 = cursor.getString(data7Index);
            }

            int data8Index = cursor.getColumnIndex("data_8");
            if(data8Index > -1){
                data8 = cursor.getString(data8Index);
            }

            int data9Index = cursor.getColumnIndex("data_9");
            if(data9Index > -1){
                data9 = cursor.getString(data9Index);
            }

            int data10Index = cursor.getColumnIndex("data_10");
            if(data10Index > -1){
                data10 = cursor.getString(data10Index);
            }

            int data11Index = cursor.getColumnIndex("data_11");
            if(data11Index > -1){
                data11 = cursor.getString(data11Index);
            }

            int data12Index = cursor.getColumnIndex("data_12");
            if(data12Index > -1){
                data12 = cursor.getString(data12Index);
            }

            int data13Index = cursor.getColumnIndex("data_13");
            if(data13Index > -1){
                data13 = cursor.getString(data13Index);
            }

            int data14Index = cursor.getColumnIndex("data_14");
            if(data14Index > -1){
                data14 = cursor.getString(data14Index);
            }

            int data15Index = cursor.getColumnIndex("data_15");
            if(data15Index > -1){
                data15 = cursor.getString(data15Index);
            }

            int data16Index = cursor.getColumnIndex("data_16");
            if(data16Index > -1){
                data16 = cursor.getString(data16Index);
            }

            int data17Index = cursor.getColumnIndex("data_17");
            if(data17Index > -1){
                data17 = cursor.getString(data17Index);
            }

            int data18Index = cursor.getColumnIndex("data_18");
            if(data18Index > -1){
                data18 = cursor.getString(data18Index);
            }

            int data19Index = cursor.getColumnIndex("data_19");
            if(data19Index > -1){
                data19 = cursor.getString(data19Index);
            }

            int data20Index = cursor.getColumnIndex("data_20");
            if(data20Index > -1){
                data20 = cursor.getString(data20Index);
            }

            int data21Index = cursor.getColumnIndex("data_21");
            if(data21Index > -1){
                data21 = cursor.getString(data21Index);
            }

            int data22Index = cursor.getColumnIndex("data_22");
            if(data22Index > -1){
                data22 = cursor.getString(data22Index);
            }

            int data23Index = cursor.getColumnIndex("data_23");
            if(data23Index > -1){
                data23 = cursor.getString(data23Index);
            }

            int data24Index = cursor.getColumnIndex("data_24");
            if(data24Index > -1){
                data24 = cursor.getString(data24Index);
            }

            int data25Index = cursor.getColumnIndex("data_25");
            if(data25Index > -1){
                data25 = cursor.getString(data25Index);
            }

            int data26Index = cursor.getColumnIndex("data_26");
            if(data26Index > -1){
                data26 = cursor.getString(data26Index);
            }

            int data27Index = cursor.getColumnIndex("data_27");
            if(data27Index > -1){
                data27 = cursor.getString(data27Index);
            }

            int data28Index = cursor.getColumnIndex("data_28");
            if(data28Index > -1){
                data28 = cursor.getString(data28Index);
            }

            int data29Index = cursor.getColumnIndex("data_29");
            if(data29Index > -1){
                data29 = cursor.getString(data29Index);
            }

            int data30Index = cursor.getColumnIndex("data_30");
            if(data30Index > -1){
                data30 = cursor.getString(data30Index);
            }

            int data31Index = cursor.getColumnIndex("data_31");
            if(data31Index > -1){
                data31 = cursor.getString(data31Index);
            }

            int data32Index = cursor.getColumnIndex("data_32");
            if(data32Index > -1){
                data32 = cursor.getString(data32Index);
            }

            int data33Index = cursor.getColumnIndex("data_33");
            if(data33Index > -1){
                data33 = cursor.getString(data33Index);
            }

            int data34Index = cursor.getColumnIndex("data_34");
            if(data34Index > -1){
                data34 = cursor.getString(data34Index);
            }

            int data35Index = cursor.getColumnIndex("data_35");
            if(data35Index > -1){
                data35 = cursor.getString(data35Index);
            }

            int data36Index = cursor.getColumnIndex("data_36");
            if(data36Index > -1){
                data36 = cursor.getString(data36Index);
            }

            int data37Index = cursor.getColumnIndex("data_37");
            if(data37Index > -1){
                data37 = cursor.getString(data37Index);
            }

            int data38Index = cursor.getColumnIndex("data_38");
            if(data38Index > -1){
                data38 = cursor.getString(data38Index);
            }

            int data39Index = cursor.getColumnIndex("data_39");
            if(data39Index > -1){
                data39 = cursor.getString(data39Index);
            }

            // Last numbered lookup; a cursor column such as "data_41" has no field and is silently
            // ignored.
            int data40Index = cursor.getColumnIndex("data_40");
            if(data40Index > -1){
                data40 = cursor.getString(data40Index);
            }

            // Closing here makes the constructor consume the cursor. For example, building a
            // second DataRow from the same cursor fails the isClosed check and leaves all of its
            // fields null.
            cursor.close();
        }
    }
}
