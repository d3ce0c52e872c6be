/*
 * Checks that a glucose reading taken from a meter photo is filled into the glucose form, saved to
 * the latest readings and reported back to the server as kept. Setup starts the stub server, signs
 * the seed member in and opens the add-record tab, with server.latency set to 300.
 */
package com.galvonex.app.phr.fragment.addRecord;

import static com.galvonex.app.phr.fragment.addRecord.EntryTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import androidx.fragment.app.Fragment;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.business.data.PHRTab;
import com.galvonex.phr.testing.TestServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AddRecordBGFragmentTest {

    private StubServer server;
    private MainActivity activity;

    @Before
    public void setUp() {
        server = TestServer.start();
        signIn();
        server.latency = 300;
        activity = open(PHRTab.ADD_RECORD);
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    @Test
    public void aKeptPhotoReadingIsSavedAndReportedAsKept() throws Exception {
        // Granting CAMERA up front lets the photo button go on to the notice that photograph
        // agrees to.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(top(activity), R.id.layoutBg);
        tap(top(activity), R.id.btn_take_photo);
        // photograph writes this text as the picture; the form is then expected to show 118 in
        // edit_value.
        photograph(activity, "JPEG VALUE=118");

        Fragment form = top(activity);
        assertTrue(form instanceof AddRecordBGFragment);
        waitUntil("the recognised value", () -> "118".equals(text(form, R.id.edit_value)));
        // Before saving the server holds one recognition report with an empty value; after saving
        // the list must be exactly "2".
        assertEquals(List.of(""), server.recognitionReports());
        tap(form, R.id.btn_save);
        // The latest Blood_Glucose value starts with the reading followed by a | and the remaining
        // fields.
        waitUntil("the saved reading", () -> String.valueOf(AddRecordBPFragmentTest.latest("Blood_Glucose")).startsWith("118|"));
        waitUntil("the report that the value was kept", () -> List.of("2").equals(server.recognitionReports()));
    }
}
