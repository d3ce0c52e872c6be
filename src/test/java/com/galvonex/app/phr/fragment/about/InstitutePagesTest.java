/*
 * Exercises the institute area pages against a stub server. setUp signs in, opens the Mine tab and
 * clicks the institute area row, so each test starts on the list of hospitals grouped by area.
 * hospitalTiles picks a hospital from that list and returns the service tile list of the overview
 * page it opens. Tests then click tiles by position to reach outpatient progress, registration,
 * contact, member service and report pages. Pages are found by fragment tag through top, and lists
 * are forced through layout by item and laidOut before rows are read.
 */
package com.galvonex.app.phr.fragment.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.PhrDataStore;
import app.api.PhrRequestService;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.business.data.PHRTab;
import com.galvonex.app.phr.helper.RotateLoading;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.testing.TestServer;
import com.google.android.material.tabs.TabLayout;

import java.time.Duration;

import event.InstitutionServiceListEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import stubserver.StubServer;

/** The institute area: hospitals by area, a hospital's service tiles and the pages they open. */
@RunWith(RobolectricTestRunner.class)
public class InstitutePagesTest {

    private StubServer server;
    private MainActivity activity;

    @Before
    public void setUp() {
        server = TestServer.start();
        AboutTestSupport.signIn();
        activity = AboutTestSupport.openTab(PHRTab.MINE);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        // Every test begins from the area page, so the click and idle run in setUp rather than in
        // each test.
        activity.findViewById(R.id.layout_institueArea).performClick();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /**
     * Each poll measures and lays the list out at 1000 by 4000 pixels so the RecyclerView binds
     * holders, and the loop ends once the position has one.
     */
    private View item(RecyclerView list, int position) {
        AboutTestSupport.waitUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 4000);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private View top(String tag) {
        // Idling first commits the fragment transaction started by the last click. A tag that is
        // not found leaves page null, and getView then throws NullPointerException.
        ShadowLooper.idleMainLooper();
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return page.getView();
    }

    /** Lays the full pages out until one of them holds a view with the id, and returns it. */
    private <T extends View> T laidOut(int id) {
        // The whole full-content container is measured rather than one list, because the view
        // wanted may sit inside a page that has only just been added.
        View content = activity.findViewById(R.id.main_activity_full_content);
        AboutTestSupport.waitUntil(() -> {
            content.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            content.layout(0, 0, 1000, 4000);
            return activity.findViewById(id) != null;
        });
        return activity.findViewById(id);
    }

    /** Opens the first hospital of the first area and returns its service tiles. */
    private RecyclerView hospitalTiles() {
        // Position 0 of the first area is expected to be 示範醫院, whose five tiles the tests below
        // click by position.
        return hospitalTiles(0, "示範醫院");
    }

    /** Opens the hospital at this place in the first area's list and returns its service tiles. */
    private RecyclerView hospitalTiles(int position, String name) {
        // laidOut waits for the area list and item waits for the row. The name check stops a test
        // from opening the wrong hospital if the stub's order changes.
        View hospital = item(laidOut(R.id.list), position);
        assertEquals(name, ((TextView) hospital.findViewById(R.id.tvName)).getText().toString());
        hospital.performClick();
        return top("InstituteServiceOverviewFragment").findViewById(R.id.service_list);
    }

    @Test
    public void outpatientProgressListsDepartmentsAndSlots() {
        RecyclerView tiles = hospitalTiles();
        // The five tiles are used by position: 0 outpatient progress, 1 registration query, 2
        // registration web page, 3 contact and 4 reports.
        assertEquals(5, tiles.getAdapter().getItemCount());
        View visiting = item(tiles, 0);
        assertEquals("看診進度", ((TextView) visiting.findViewById(R.id.service_name)).getText().toString());
        visiting.performClick();
        ListView departments = top("OutpatientFragment").findViewById(R.id.departmentList);
        // The department ListView fills after the server answers, so the wait covers both a
        // missing adapter and an empty one.
        AboutTestSupport.waitUntil(() -> departments.getAdapter() != null && departments.getAdapter().getCount() > 0);
        // performItemClick with a null view and position 0 runs the list's item click listener as
        // a tap on the first department would.
        departments.performItemClick(null, 0, 0);
        // The slot page reuses the departmentList id, but here the id is a RecyclerView inside
        // OutpatientInfoFragment.
        RecyclerView slots = top("OutpatientInfoFragment").findViewById(R.id.departmentList);
        View slot = item(slots, 0);
        assertTrue(((TextView) slot.findViewById(R.id.doctorText)).getText().length() > 0);
    }

    @Test
    public void registrationTileOpensTheHospitalPageWithItsNumber() {
        item(hospitalTiles(), 2).performClick();
        View page = top("WebViewFragment");
        // A visible callButton shows that the web page received the hospital's phone number along
        // with its url.
        assertEquals(View.VISIBLE, page.findViewById(R.id.callButton).getVisibility());
        Fragment web = activity.getSupportFragmentManager().findFragmentByTag("WebViewFragment");
        assertTrue(web.getArguments().getString("url").startsWith("https://hospital.example/register"));
    }

    @Test
    public void registrationPageShowsTheMonthOfTheNearestVisit() {
        RecyclerView tiles = hospitalTiles();
        // Waits until calendar dates under the key "1" are stored, since the registration page
        // shows the month of the nearest visit taken from them.
        AboutTestSupport.waitUntil(() -> PhrDataStore.getInstance().queryCalendarDates("1").size() > 0);
        item(tiles, 1).performClick();
        TextView month = top("RegistrationQueryFragment").findViewById(R.id.service_date);
        assertEquals("2030 年 1 月", month.getText().toString());
    }

    @Test
    public void contactTileCallsTheHospital() {
        // Granting the permission up front means the contact tile goes straight to the call dialog
        // without asking.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        item(hospitalTiles(), 3).performClick();
        callsTheHospital();
    }

    @Test
    public void firstCallGoesOnOnceThePermissionIsGranted() {
        // With no permission yet, the click asks for CALL_PHONE. The call only continues once
        // grantTheAskedPermission hands back the result.
        item(hospitalTiles(), 3).performClick();
        grantTheAskedPermission();
        callsTheHospital();
    }

    @Test
    public void reportsAreListedByNameAndOpenInThePdfViewer() {
        item(hospitalTiles(), 4).performClick();
        ListView reports = laidOut(R.id.report_list);
        AboutTestSupport.waitUntil(() -> reports.getAdapter().getCount() > 0);
        // The row is built from the adapter with getView, because a ListView creates its rows only
        // during layout.
        View report = reports.getAdapter().getView(0, null, reports);
        assertEquals("年度健康檢查報告", ((TextView) report.findViewById(R.id.report_content)).getText().toString());
        report.findViewById(R.id.detail_button).performClick();
        // peekNextStartedActivity polls without consuming the intent, so getNextStartedActivity
        // afterwards still returns the viewer intent.
        AboutTestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
    }

    @Test
    public void eachAreaShowsOnceHoweverOftenTheListLoads() {
        TabLayout areas = laidOut(R.id.sliding_tabs);
        // Requests the institution service list again and waits for the answer, so the area list
        // loads a second time after the load started by setUp.
        TestServer.await(QueueType.GET_INSTITUTION_SERVICE_LIST, () -> PhrRequestService.getInstance()
                .getInstitutionServiceList(PhrDataStore.getInstance().getApToken()));
        // The test then waits three seconds by currentTimeMillis, so late handling of the second
        // answer has run before the tabs are counted.
        long loaded = System.currentTimeMillis() + 3000;
        AboutTestSupport.waitUntil(() -> System.currentTimeMillis() > loaded);
        // Two tabs, 北區 then 南區, show that the reload replaced the areas; appending them would give
        // four.
        assertEquals(2, areas.getTabCount());
        assertEquals("北區", areas.getTabAt(0).getText().toString());
        assertEquals("南區", areas.getTabAt(1).getText().toString());
    }

    @Test
    public void aFailedServiceListStopsTheSpinner() {
        // Leaves the area page so that the next click creates it anew.
        activity.getSupportFragmentManager().popBackStackImmediate();
        // hold keeps the stub from answering, so the spinner stays up until the event below is
        // posted.
        server.hold();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        activity.findViewById(R.id.layout_institueArea).performClick();
        RotateLoading spinner = top("InstituteAreaFragment").findViewById(R.id.loadingView);
        assertTrue(spinner.isRunning());
        // Posts an InstitutionServiceListEvent built with false on the default EventBus, then
        // idles the looper so main-thread subscribers run; the page must stop its spinner.
        EventBus.getDefault().post(new InstitutionServiceListEvent(false));
        ShadowLooper.idleMainLooper();
        assertFalse(spinner.isRunning());
        // release undoes hold before tearDown stops the server.
        server.release();
    }

    /** Grants the phone permission just asked for, handing the result to the activity as the system does. */
    private void grantTheAskedPermission() {
        // Robolectric does not call onRequestPermissionsResult by itself, so the last request's
        // code and permissions are passed back by hand with a single PERMISSION_GRANTED. The grant
        // on the application shadow also makes later permission checks pass.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** Confirms the call dialog and checks that the hospital's number is dialled. */
    private void callsTheHospital() {
        // The default checks the activity's own fragment manager and the first hospital's contact
        // number.
        callsTheHospital(activity.getSupportFragmentManager(), "tel:0200000001");
    }

    /** Confirms the call dialog that the manager shows and checks that this number is dialled. */
    private void callsTheHospital(FragmentManager shownBy, String number) {
        // Idling commits the dialog's pending show before the dialog is looked up by its
        // PHRDialogFragment tag.
        ShadowLooper.idleMainLooper();
        Fragment dialog = shownBy.findFragmentByTag("PHRDialogFragment");
        assertNotNull("no call dialog", dialog);
        dialog.getView().findViewById(R.id.buttonPositive).performClick();
        // getNextStartedActivity returns null when nothing was started, so a missing call fails on
        // the next line.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(number, call.getDataString());
    }

    @Test
    public void memberServiceNumberCallsOnceThePermissionIsGranted() {
        // The second hospital, 示範診所, is opened instead of the first, and its tile at position 1
        // leads to the member service page.
        item(hospitalTiles(1, "示範診所"), 1).performClick();
        top("MemberServiceFragment").findViewById(R.id.callButton).performClick();
        // The phone numbers appear in a fragment tagged dialog, and tapping the first number asks
        // for CALL_PHONE.
        View numbers = top("dialog");
        item(numbers.findViewById(R.id.recyclerView), 0).findViewById(R.id.phone).performClick();
        grantTheAskedPermission();
        callsTheHospital(activity.getSupportFragmentManager(), "tel:0200000002");
    }

    @Test
    public void webPageCallButtonCallsOnceThePermissionIsGranted() {
        item(hospitalTiles(), 2).performClick();
        top("WebViewFragment").findViewById(R.id.callButton).performClick();
        grantTheAskedPermission();
        Fragment web = activity.getSupportFragmentManager().findFragmentByTag("WebViewFragment");
        // The web page shows its call dialog through its child fragment manager, so the lookup has
        // to go there rather than to the activity's manager.
        callsTheHospital(web.getChildFragmentManager(), "tel:0200000000");
    }
}
