/*
 * Runs against the stub server with the seed member signed in, the add-record tab open and
 * server.latency set to 300. Forms are reached by tapping tiles or by adding a fragment to the
 * activity. Checks read either the form's fields or the title of the PHRDialogFragment the form
 * shows in its child fragment manager, found by the class's simple name. The photo test goes
 * through photograph, which agrees to the notice and feeds the camera result back.
 */
package com.galvonex.app.phr.fragment.addRecord;

import static com.galvonex.app.phr.fragment.addRecord.EntryTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.business.data.PHRTab;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.app.phr.fragment.management.ManagementFragment;
import com.galvonex.phr.manager.PreferenceManager;
import com.galvonex.phr.testing.TestServer;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The add-record tab: its tiles, the photo entry of a meter reading, the time picker of the forms
 * and the checks a form makes before it sends anything.
 */
@RunWith(RobolectricTestRunner.class)
public class AddRecordFragmentTest {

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
    public void everyTileOpensItsForm() {
        // tiles and forms are parallel arrays: tile i must open form i.
        int[] tiles = {R.id.layoutBp, R.id.layoutBg, R.id.layoutSpo2, R.id.layoutWeight, R.id.layoutSteps,
                R.id.layoutTemperature, R.id.layoutSobriety};
        Class<?>[] forms = {AddRecordBPFragment.class, AddRecordBGFragment.class, AddRecordSPO2Fragment.class,
                AddRecordWeightFragment.class, AddRecordStepsFragment.class, AddRecordTemperatureFragment.class,
                AddRecordSobrietyFragment.class};
        Fragment menu = top(activity);
        for (int i = 0; i < tiles.length; i++) {
            tap(menu, tiles[i]);
            assertEquals(forms[i], top(activity).getClass());
            // Popping the form returns to the menu fragment held in menu, so the next tile is
            // tapped on the same view.
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Test
    public void captureOpensThePhotoNoticeAndCloseLeavesTheMenu() {
        // Clearing the flag makes sure the capture tile shows the photo notice.
        PreferenceManager.getInstance().setHasUnderstoodShotUpload(false);
        tap(top(activity), R.id.layoutCapture);
        assertTrue(top(activity) instanceof AddRecordAboutTakeShotFragment);
        activity.getSupportFragmentManager().popBackStackImmediate();
        tap(top(activity), R.id.imageClose);
        // imageClose leaves the tab, and the content held is then ManagementFragment.
        assertTrue(activity.contentRef.get() instanceof ManagementFragment);
    }

    @Test
    public void meterPhotoIsRecognisedIntoTheBloodPressureForm() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(top(activity), R.id.layoutBp);
        tap(top(activity), R.id.take_shot_button);
        assertTrue(top(activity) instanceof AddRecordAboutTakeShotFragment);
        Intent camera = photograph(activity, "JPEG SYS=132 DIA=86 PULSE=75");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is told to write take_shot.jpg under the external files path, the same file
        // photograph writes.
        assertEquals("/external_files/take_shot.jpg", output.getPath());

        Fragment form = top(activity);
        assertTrue(form instanceof AddRecordBPFragment);
        waitUntil("the recognised values", () -> "132".equals(text(form, R.id.systolic_input)));
        assertEquals("86", text(form, R.id.diastolic_input));
        assertEquals("75", text(form, R.id.pulse_input));
        // After the photo round trip exactly one back-stack entry remains.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aFutureTimeIsClampedToNowWithANotice() {
        tap(top(activity), R.id.layoutBp);
        Fragment form = top(activity);
        String now = text(form, R.id.date_text);
        tap(form, R.id.time_box);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar today = Calendar.getInstance();
        // With today's date, 23:59 lies in the future for any run before that minute, so the form
        // must refuse it.
        date.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(23, 59);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The date text keeps the value shown on opening, and an error dialog titled 輸入錯誤 appears.
        assertEquals(now, text(form, R.id.date_text));
        assertEquals("輸入錯誤", dialogTitle(form));
    }

    @Test
    public void readingsOutOfRangeOrMissingAreNotSent() {
        tap(top(activity), R.id.layoutBp);
        Fragment form = top(activity);
        // Submitting with every field empty raises the systolic range dialog first.
        tap(form, R.id.submit_button);
        assertEquals("可輸入範圍收縮壓", dialogTitle(form));
        dismissDialog(form);

        type(form, R.id.systolic_input, "120");
        type(form, R.id.diastolic_input, "80");
        // 120 and 80 pass while 20 fails the pulse check, so the pulse dialog shows and the submit
        // button stays enabled.
        type(form, R.id.pulse_input, "20");
        tap(form, R.id.submit_button);
        assertEquals("脈搏輸入錯誤", dialogTitle(form));
        dismissDialog(form);
        assertTrue(view(form, R.id.submit_button).isEnabled());

        activity.getSupportFragmentManager().popBackStackImmediate();
        activity.addFullContentFragment(new AddRecordHbHCTFragment());
        Fragment hb = top(activity);
        // A lone dot in hbEdit must be refused before anything is sent.
        type(hb, R.id.hbEdit, ".");
        type(hb, R.id.hctEdit, "40");
        tap(hb, R.id.saveButton);
        assertTrue(dialogTitle(hb).startsWith("輸入錯誤"));
        assertNull(AddRecordBPFragmentTest.latest("HCT") == null ? null : "40".equals(AddRecordBPFragmentTest.latest("HCT")) ? "sent" : null);
    }

    @Test
    public void aLoneDotForHctIsAskedAgainNotSent() {
        activity.addFullContentFragment(new AddRecordHbHCTFragment());
        Fragment hb = top(activity);
        type(hb, R.id.hbEdit, "14");
        type(hb, R.id.hctEdit, ".");
        tap(hb, R.id.saveButton);
        assertTrue(dialogTitle(hb).startsWith("輸入錯誤"));
    }

    /**
     * Looks up the form's dialog under the tag made from PHRDialogFragment's simple name.
     */
    private static PHRDialogFragment dialog(Fragment form) {
        return (PHRDialogFragment) form.getChildFragmentManager().findFragmentByTag(PHRDialogFragment.class.getSimpleName());
    }

    private static String dialogTitle(Fragment form) {
        // Idles first so a dialog shown by the last action is attached before it is looked up.
        idle();
        return text(dialog(form), R.id.title);
    }

    private static void dismissDialog(Fragment form) {
        // Dismissing and idling removes the dialog, so the next lookup finds the next one.
        dialog(form).dismiss();
        idle();
    }
}
