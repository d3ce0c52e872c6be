package com.galvonex.phr.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
        row.put("userId", "token-2");
        assertEquals(1, resolver.bulkInsert(HealthCloudDBProvider.URI_PHRData, new ContentValues[] {row}));

        try (Cursor c = resolver.query(HealthCloudDBProvider.URI_PHRData, new String[] {"Value", "Date"},
                "userId = ?", new String[] {"token-1"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("120;80;70", c.getString(0));
            assertEquals("2026/12/01 08:00:00", c.getString(1));
        }
    }
}
