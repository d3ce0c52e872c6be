/*
 * Checks the local database layer under a plain Application. The first test writes a reading
 * through the content provider one row at a time and in bulk, then queries it back by userId. The
 * second builds a BaseDB helper whose only table has two columns differing only in case, and
 * expects opening it to give a null database.
 */
package com.galvonex.phr.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The plain Application class keeps the app's own application class out of these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HealthCloudDBProviderTest {

    @Test
    public void insertedReadingsAreQueriedBackThroughTheProvider() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues row = new ContentValues();
        row.put("userId", "token-1");
        row.put("Type", "BloodPressure");
        row.put("Value", "120;80;70");
        row.put("Date", "2026/12/01 08:00:00");
        row.put("TimeStamp", "1796083200000");
        row.put("AccessPHRName", "");
        assertNotNull(resolver.insert(HealthCloudDBProvider.URI_PHRData, row));
        // Only userId changes, so the bulk row is distinct and the token-1 query finds one row,
        // not two.
        row.put("userId", "token-2");
        // bulkInsert returns the number of rows inserted, one for this one-element array.
        assertEquals(1, resolver.bulkInsert(HealthCloudDBProvider.URI_PHRData, new ContentValues[] {row}));

        try (Cursor c = resolver.query(HealthCloudDBProvider.URI_PHRData, new String[] {"Value", "Date"},
                "userId = ?", new String[] {"token-1"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("120;80;70", c.getString(0));
            assertEquals("2026/12/01 08:00:00", c.getString(1));
        }
    }

    @Test
    public void aTableThatCannotBeCreatedFailsTheOpen() {
        // A null name makes SQLiteOpenHelper use an in-memory database, and version 1 runs the
        // create path.
        BaseDB helper = new BaseDB(RuntimeEnvironment.getApplication(), null, null, 1) {
            @Override
            protected void initCreateTable(SQLiteDatabase db) {
                // Notes is the only table registered, and its two case-only-different columns make
                // the create fail.
                addCreateTable(new Notes(this));
            }

            @Override
            protected void initCreateFinish(SQLiteDatabase db) {
            }

            @Override
            protected void initUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            }

            @Override
            protected void initUpgradeFinish(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // The helper is expected to return null, not throw, when a table cannot be created.
        assertNull(helper.getWritableDatabase());
    }

    /** Two columns whose names differ only in case, which SQLite takes for one. */
    static class Notes extends BaseDBTable {
        static final String Note = "Note";
        static final String note = "note";

        Notes(SQLiteOpenHelper helper) {
            super(helper, "Notes", Notes.class);
        }
    }
}
