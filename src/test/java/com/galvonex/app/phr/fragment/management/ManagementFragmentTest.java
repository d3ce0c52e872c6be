/*
 * Drives the management hub inside MainActivity against the test server after the seed member
 * signs in. Each test builds the activity through open, which holds the server while the activity
 * is created and then releases it, and afterwards reads views or the top full-content fragment.
 * Server-side changes, such as a renamed account, an uploaded photo or a point request, go through
 * the request service with TestServer.await, and the test then polls the hub until the change
 * shows. The notification test puts extras in the launch intent and checks which page ends up on
 * top and with which arguments.
 */
package com.galvonex.app.phr.fragment.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.session2.HealthSettings;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.about.HamiPointFragment;
import com.galvonex.app.phr.fragment.management.my_setting.MyInformationFragment;
import com.galvonex.app.phr.fragment.management.record.RecordDataFragment;
import com.galvonex.app.phr.fragment.management.report.ReportListFragment;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.manager.PreferenceManager;
import com.galvonex.phr.testing.TestServer;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The management tab as MainActivity shows it after sign-in: sub-pages, nickname, photo, Hami
 * points and the pages a notification opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagementFragmentTest {

    /**
     * Started and signed in again for each test in setUp, and stopped in tearDown.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        Member.signIn();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /** Opens MainActivity; the hub's first answers come once it listens, as on a phone. */
    private MainActivity open(Intent intent) {
        // Requests made while the activity is set up wait until release, so none is answered
        // before the activity is fully built.
        server.hold();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestServer.release(server);
        // Lets the released answers reach the hub before the caller reads its views.
        TestServer.idle();
        return activity;
    }

    /**
     * The fragment in the full-content container, which is the page on screen.
     */
    private static Fragment top(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_activity_full_content);
    }

    @Test
    public void hubShowsNicknameAndKeepsTheChosenPage() {
        MainActivity activity = open(new Intent());
        // Without a cached nickname the hub asks the server for the member's data.
        TextView nickname = activity.findViewById(R.id.nickname_textview);
        // Demo is the nickname the server holds for the seed member.
        TestServer.waitFor(() -> "Demo".contentEquals(nickname.getText()));

        PhrDataStore store = PhrDataStore.getInstance();
        // The open hub shows the new name without being reopened, which the next wait checks.
        TestServer.await(QueueType.MODIFY_ACCOUNT_NICK_NAME,
                () -> PhrRequestService.getInstance().modifyAccountNickName(store.getApToken(), store.getAccessToken(), "Demo2"));
        TestServer.waitFor(() -> "Demo2".contentEquals(nickname.getText()));

        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // There are three sub-pages; choosing the third tab must move the pager and save index 2.
        assertEquals(3, pager.getAdapter().getItemCount());
        tabs.getTabAt(2).select();
        TestServer.idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, PreferenceManager.getInstance().getLastManageSubTab());

        // A new hub returns to the saved page and shows the stored nickname.
        MainActivity again = open(new Intent());
        // The new activity reads the saved index and the stored name without a server round trip
        // being awaited first.
        assertEquals(2, ((ViewPager2) again.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("Demo2", ((TextView) again.findViewById(R.id.nickname_textview)).getText().toString());

        // Tapping the nickname opens the personal-information page as a full page.
        again.findViewById(R.id.nickname_textview).performClick();
        TestServer.idle();
        assertTrue(top(again) instanceof MyInformationFragment);
    }

    @Test
    public void photoAndHamiPointsComeFromTheServer() {
        String photo = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
        PhrDataStore store = PhrDataStore.getInstance();
        TestServer.await(QueueType.UPLOAD_PERSONAL_PHOTO,
                () -> PhrRequestService.getInstance().uploadPersonalPhoto(store.getApToken(), store.getAccessToken(), photo));
        // Clearing the cached key makes the hub take the photo from the server; the later
        // assertion shows the fetched string was stored back as the key.
        HealthSettings.getInstance().setPatientKey("");

        MainActivity activity = open(new Intent());
        ShapeableImageView photoView = activity.findViewById(R.id.profile_image_view);
        // The uploaded picture is one pixel wide.
        TestServer.waitFor(() -> photoView.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photoView.getDrawable()).getBitmap().getWidth() == 1);
        assertEquals(photo, HealthSettings.getInstance().getPatientKey());

        // The test sends the point request itself, and the hub shows the count when the answer
        // arrives.
        TestServer.await(QueueType.GET_HAMI_POINT,
                () -> PhrRequestService.getInstance().getHamiPoint(store.getApToken(), store.getAccessToken()));
        TextView points = activity.findViewById(R.id.hami_point_textview);
        // The wait matches the count as the hub formats it, with a thousands separator.
        TestServer.waitFor(() -> "1,200".contentEquals(points.getText()));
        // Tapping the points area opens the point page.
        activity.findViewById(R.id.hami_point_container_layout).performClick();
        TestServer.idle();
        assertTrue(top(activity) instanceof HamiPointFragment);
    }

    @Test
    public void notificationsOpenTheRecordScreenAndTheReportList() {
        // fromService with pushType 1 opens the record screen with a tab argument of 1.
        MainActivity activity = open(new Intent().putExtra("fromService", true).putExtra("pushType", 1));
        Fragment record = top(activity);
        assertTrue(record instanceof RecordDataFragment);
        assertEquals(1, record.getArguments().getInt("tab"));

        // 16 is report code 5, the health-bank list.
        activity = open(new Intent().putExtra("fromService", true).putExtra("pushType", 16));
        Fragment list = top(activity);
        assertTrue(list instanceof ReportListFragment);
        // This push type opens the report list with the id argument "9".
        assertEquals("9", list.getArguments().getString("id"));
        assertNotNull(((TextView) list.getView().findViewById(R.id.title)).getText());
    }
}
