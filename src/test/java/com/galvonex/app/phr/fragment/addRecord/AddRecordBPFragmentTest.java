/*
 * Saves a typed blood-pressure reading and checks it both in the save toast and in the
 * latest-readings table, then that the form has closed. Its latest helpers are shared by the other
 * add-record tests to read one column of the newest row for a tag through the content provider.
 */
package com.galvonex.app.phr.fragment.addRecord;

import static com.galvonex.app.phr.fragment.addRecord.EntryTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import androidx.fragment.app.Fragment;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.business.data.PHRTab;
import com.galvonex.phr.db.HealthCloudDBProvider;
import com.galvonex.phr.testing.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AddRecordBPFragmentTest {

    private StubServer server;
    private MainActivity activity;

    @Before
    public void setUp() {
        server = TestServer.start();
        signIn();
        activity = open(PHRTab.ADD_RECORD);
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    @Test
    public void savedReadingReachesTheServerAndTheLatestRecords() {
        tap(top(activity), R.id.layoutBp);
        Fragment form = top(activity);
        assertTrue(form instanceof AddRecordBPFragment);
        type(form, R.id.systolic_input, "128");
        type(form, R.id.diastolic_input, "84");
        type(form, R.id.pulse_input, "71");
        tap(form, R.id.submit_button);

        // Both waits poll because the save goes through the stub server on a worker thread.
        waitUntil("the saved toast", () -> "儲存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The Value column joins systolic, diastolic and pulse with |, so 128, 84 and 71 become
        // 128|84|71.
        waitUntil("the latest readings", () -> "128|84|71".equals(latest("Blood_Pressure")));
        assertTrue(!(top(activity) instanceof AddRecordBPFragment));
    }

    /**
     * Reads the Value column, where most forms' readings are stored.
     */
    static String latest(String tag) {
        return latest(tag, "Value");
    }

    /**
     * Queries URI_LatestPHRData for rows with this Tag and returns the column from the first one,
     * or null when the cursor is null or empty; try-with-resources closes the cursor either way.
     */
    static String latest(String tag, String column) {
        try (Cursor c = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
                .query(HealthCloudDBProvider.URI_LatestPHRData, null, "Tag = ?", new String[]{tag}, null)) {
            return c != null && c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
        }
    }
}
