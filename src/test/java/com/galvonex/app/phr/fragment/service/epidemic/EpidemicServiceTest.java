/*
 * Covers the epidemic service against a stub server, from the hub's cards through registration to
 * the record list. It checks the newest-record cards, SMS-code registration, login field checks,
 * skipping registration, the QR code and a venue scan, revoking, and the record filter and detail.
 * setUp clears the stored epidemic uuid and token, signs in and opens the add-record tab. show
 * sets arguments and adds a fragment; register walks the hub, login and SMS screens; openFirstRow
 * lays a list out and opens its first row. Server effects are read back from the stub: the SMS
 * code it issued and the reports it received.
 */
package com.galvonex.app.phr.fragment.service.epidemic;

import static com.galvonex.app.phr.fragment.addRecord.EntryTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.business.data.PHRTab;
import com.galvonex.phr.manager.PreferenceManager;
import com.galvonex.phr.testing.TestServer;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The epidemic service as a member uses it: the hub and its cards, registration with the SMS code,
 * the personal QR code, the venue scan, revoking, and the record list with its filter and detail.
 */
@RunWith(RobolectricTestRunner.class)
public class EpidemicServiceTest {

    private StubServer server;
    private MainActivity activity;

    @Before
    public void setUp() {
        server = TestServer.start();
        // The preferences outlive one test; each starts unregistered.
        PreferenceManager.getInstance().setEpidemicUuid("");
        PreferenceManager.getInstance().setEpidemicUtoken("");
        signIn();
        // Replies are delayed 300 ms, so screens are polled with waitUntil rather than read at
        // once.
        server.latency = 300;
        activity = open(PHRTab.ADD_RECORD);
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /**
     * Arguments are set before the fragment is added, so they are in place when its views are
     * created.
     */
    private Fragment show(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        activity.addFullContentFragment(fragment);
        idle();
        return fragment;
    }

    private static Bundle args(String key, boolean value) {
        Bundle b = new Bundle();
        b.putBoolean(key, value);
        return b;
    }

    /** Registers the seed member the way the login and SMS screens do; returns the hub it ends on. */
    /** Lays the list out, taps its first row and returns the page that opens. */
    private Fragment openFirstRow(RecyclerView rows) {
        // Robolectric does not lay views out, so the list is measured and laid out before a row
        // holder can be found.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        // A second of main-looper time lets posted work run before the first row's holder is
        // looked up.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        return top(activity);
    }

    /**
     * Walks the hub, login and SMS screens with the seed member's data, opening the hub with
     * hideItem true as the card test does.
     */
    private Fragment register() {
        Fragment hub = show(new EpidemicHealthFragment2(), args("hideItem", true));
        // With the registration cleared in setUp, the authorize button leads to the login screen.
        tap(hub, R.id.authorizeButton);
        Fragment login = top(activity);
        assertTrue(login instanceof EpidemicLoginFragment);
        type(login, R.id.idnumber_input, StubServer.SEED_PID);
        type(login, R.id.name_input, "王小明");
        type(login, R.id.phone_input, StubServer.SEED_PHONE);
        type(login, R.id.date_text, "1980/01/01");
        ((CheckBox) view(login, R.id.privacy_checkbox)).setChecked(true);
        tap(login, R.id.submit_button);
        waitUntil("the SMS screen", () -> top(activity) instanceof EpidemicConfirmFragment);
        Fragment confirm = top(activity);
        // The stub records the code it sends to the phone, and the test types it back as a member
        // would.
        waitUntil("the SMS code", () -> server.smsCode(StubServer.SEED_PHONE) != null);
        type(confirm, R.id.code_input, server.smsCode(StubServer.SEED_PHONE));
        tap(confirm, R.id.submit_button);
        waitUntil("the verified hub", () -> top(activity) instanceof EpidemicHealthFragment2);
        return top(activity);
    }

    @Test
    public void hubShowsTheNewestRecordOfEachKind() {
        Fragment hub = show(new EpidemicHealthFragment2(), args("hideItem", true));
        // The cards fill after the server replies; the vaccine text starting with the dose prefix
        // shows the reply has arrived.
        waitUntil("the record cards", () -> text(hub, R.id.vaccineStatus).startsWith("已接種"));
        assertEquals("已接種第2劑", text(hub, R.id.vaccineStatus));
        assertEquals("陰性", text(hub, R.id.fastTestResult));
        assertEquals("未發燒", text(hub, R.id.reportedStatus));
        // With nothing registered, the service card shows the not-yet-opened state.
        assertEquals("尚未開通", text(hub, R.id.serviceStatus));
    }

    @Test
    public void registrationWithTheSmsCodeOpensTheVerifiedHub() {
        Fragment hub = register();
        // Registration stores a non-empty uuid in the preferences.
        assertTrue(!PreferenceManager.getInstance().getEpidemicUuid().isEmpty());
        waitUntil("the member's masked name", () -> "王*明".equals(text(hub, R.id.serviceTitle)));
        // The card shows the ID masked, keeping the first three characters and the last: 3 + 6
        // asterisks + 1 makes the ten characters.
        assertEquals("A12******9", text(hub, R.id.serviceStatus));
    }

    @Test
    public void loginChecksItsFieldsBeforeSending() {
        Fragment login = show(new EpidemicLoginFragment(), null);
        tap(login, R.id.submit_button);
        // Each submit stops at the first failed check: empty fields, then the ID with a lowercase
        // first letter, then the unchecked privacy box.
        assertEquals("輸入資料不完整", ShadowToast.getTextOfLatestToast());
        type(login, R.id.idnumber_input, "a123456789");
        type(login, R.id.name_input, "王小明");
        type(login, R.id.phone_input, StubServer.SEED_PHONE);
        type(login, R.id.date_text, "1980/01/01");
        tap(login, R.id.submit_button);
        assertEquals("身分證/居留證格式不正確", ShadowToast.getTextOfLatestToast());
        type(login, R.id.idnumber_input, StubServer.SEED_PID);
        tap(login, R.id.submit_button);
        assertEquals("請確認隱私權及服務條款", ShadowToast.getTextOfLatestToast());
        // None of the failed checks leaves the login screen.
        assertTrue(top(activity) == login);
    }

    @Test
    public void skippingRegistrationOpensTheHubWithoutTheMemberCards() {
        Fragment login = show(new EpidemicLoginFragment(), null);
        tap(login, R.id.skip_button);
        Fragment hub = top(activity);
        assertTrue(hub instanceof EpidemicHealthFragment2);
        // Without registration the QR-code card is GONE.
        assertEquals(android.view.View.GONE, view(hub, R.id.barcodeCard).getVisibility());
    }

    @Test
    public void qrCodeAndVenueScanUseTheRegistration() {
        Fragment hub = register();
        tap(hub, R.id.barcodeCard);
        Fragment barcode = top(activity);
        assertTrue(barcode instanceof EpidemicBarcodeFragment);
        // A drawable on the QR image shows the code was drawn.
        assertNotNull(((ImageView) view(barcode, R.id.qr_image)).getDrawable());
        // Pops the QR page at once, so the hub is on top again for the scan result.
        activity.getSupportFragmentManager().popBackStackImmediate();

        // The scan result is an smsto URI with a venue code split by spaces; the report must carry
        // its 15 digits joined, 1234 5678 9012 345 becoming 123456789012345.
        Intent scan = new Intent().putExtra("SCAN_RESULT", "smsto:1922:場所代碼：1234 5678 9012 345 本次實聯簡訊限防疫目的使用。");
        // The scan is delivered by calling onActivityResult directly with the scanner's request
        // code and RESULT_OK.
        hub.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, scan);
        waitUntil("the location report", () -> !server.epidemicReports(false).isEmpty());
        assertTrue(server.epidemicReports(false).get(0).contains("\"location\":\"123456789012345\""));
        // The hub also starts an SMS intent whose data is the smsto part of the scanned text.
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("smsto:1922", sms.getDataString());
    }

    @Test
    public void revokingClearsTheRegistration() {
        Fragment hub = register();
        waitUntil("the member's profile", () -> "王*明".equals(text(hub, R.id.serviceTitle)));
        // Once registered, the same button opens the service settings instead of the login screen.
        tap(hub, R.id.authorizeButton);
        Fragment settings = top(activity);
        assertTrue(settings instanceof ServiceSettingFragment);
        assertEquals("A12******9", text(settings, R.id.tvServiceSettingId));
        // Cancelling asks for confirmation on a new top page, and confirming it leads to the uuid
        // being cleared.
        tap(settings, R.id.btnCancel);
        tap(top(activity), R.id.btnServiceConfirmConfirm);
        waitUntil("the registration to go", () -> PreferenceManager.getInstance().getEpidemicUuid().isEmpty());
    }

    @Test
    public void recordListFilterAndDetail() {
        Bundle type = new Bundle();
        // Type 1 opens the list on one seeded rapid-test row.
        type.putInt("type", 1);
        Fragment list = show(new MyRecordFragment(), type);
        RecyclerView rows = (RecyclerView) view(list, R.id.recyclerView);
        waitUntil("the rapid test row", () -> rows.getAdapter().getItemCount() == 1);

        tap(list, R.id.clMyRecordFilter);
        Fragment filter = top(activity);
        ((CheckBox) view(filter, R.id.checkBoxCategory1)).setChecked(true);
        tap(filter, R.id.btnSearch);
        waitUntil("the vaccine row too", () -> rows.getAdapter().getItemCount() == 2);

        Fragment detail = openFirstRow(rows);
        assertTrue(detail instanceof EpidemicRecordFragment);
        waitUntil("the record's result", () -> !text(detail, R.id.resultText).isEmpty());
    }

    @Test
    public void selfReportWithoutSymptomsShowsItsOwnConclusion() {
        Bundle type = new Bundle();
        // Type 0 lists self-reports; the seed gives one.
        type.putInt("type", 0);
        Fragment list = show(new MyRecordFragment(), type);
        RecyclerView rows = (RecyclerView) view(list, R.id.recyclerView);
        waitUntil("the self-report row", () -> rows.getAdapter().getItemCount() == 1);
        Fragment detail = openFirstRow(rows);
        waitUntil("the report's time", () -> !text(detail, R.id.resultText).isEmpty());
        // A report with no symptoms shows the normal-temperature conclusion.
        assertEquals("體溫正常", text(detail, R.id.conclusionText));
    }
}
