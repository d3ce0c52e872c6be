package com.galvonex.app.phr.fragment.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.FamilyRandoResponse;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.business.data.PHRTab;
import com.galvonex.app.phr.fragment.about.recordSharing.ShareToOtherFragment;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.testing.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** Record sharing: who shares with me, their records, a new code, and what I share with others. */
@RunWith(RobolectricTestRunner.class)
public class RecordSharingTest {

    private StubServer server;
    private MainActivity activity;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    private void openSharing() {
        // Signs in as the default account on every call, so any sign-in as another account has to
        // come before it.
        AboutTestSupport.signIn();
        activity = AboutTestSupport.openTab(PHRTab.MINE);
        activity.findViewById(R.id.layout_share_health_record).performClick();
        ShadowLooper.idleMainLooper();
    }

    private View top(String tag) {
        ShadowLooper.idleMainLooper();
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return page.getView();
    }

    private View row(ListView list, int position) {
        // The count > position check guards the index; row(list, 3), for example, waits for at
        // least four rows.
        AboutTestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void sharersRecordIsShown() {
        openSharing();
        View sharer = row(activity.findViewById(R.id.listView), 0);
        // The first sharer must be the second seed account, shown by its nickname.
        assertEquals(StubServer.SEED2_NICKNAME, ((TextView) sharer.findViewById(R.id.title_view)).getText().toString());
        sharer.performClick();

        ListView options = top("ShareForMeOptionsFragment").findViewById(R.id.listView);
        int bp = 0;
        // Options are scanned for the label containing 血壓, since their order comes from the
        // server. The icon, not the row, opens the data list.
        while (!((TextView) row(options, bp).findViewById(R.id.label)).getText().toString().contains("血壓")) {
            bp++;
        }
        row(options, bp).findViewById(R.id.icon).performClick();

        ListView records = top("ShareForMeOptionDataListFragment").findViewById(R.id.listView);
        row(records, 0).performClick();
        WebView web = top("ShareForMeContentsFragment").findViewById(R.id.webView);
        // The contents page writes HTML into the WebView with loadDataWithBaseURL, which the
        // shadow records; 142 is a reading expected in that HTML.
        AboutTestSupport.waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("142"));
    }

    @Test
    public void authorisationCodeAddsTheSharer() {
        // Signing in as the second account lets it register a family member and get a code from
        // the response's randoNumber.
        AboutTestSupport.signIn(StubServer.SEED2_ACCOUNT, StubServer.SEED2_PASSWORD);
        String code = ((FamilyRandoResponse) TestServer.await(QueueType.REGISTER_CHT_FAMILY_MEMBERS, () -> PhrRequestService.getInstance()
                .registerChtFamilyMembers(PhrDataStore.getInstance().getApToken(), PhrDataStore.getInstance().getAccessToken(),
                        "Mum", "mum@example.com")).data).randoNumber;
        // openSharing then signs in as the default account, which redeems the code.
        openSharing();
        activity.findViewById(R.id.buttonSetAuthorization).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.authInput)).setText("WRONG1");
        // A wrong code must make the merge request fail before the real code is tried on the same
        // page.
        assertTrue(!TestServer.await(QueueType.MERGE_CHT_FAMILY_MEMBERS,
                () -> activity.findViewById(R.id.shareForMeAddAuthorizationSubmitButton).performClick()).success);

        ((EditText) activity.findViewById(R.id.authInput)).setText(code);
        assertTrue(TestServer.await(QueueType.MERGE_CHT_FAMILY_MEMBERS,
                () -> activity.findViewById(R.id.shareForMeAddAuthorizationSubmitButton).performClick()).success);
    }

    @Test
    public void sharingSettingsAreSentWhenLeaving() {
        openSharing();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Page 1 of the pager holds the share-to-other list. Its fragment is found by type among
        // RecordSharingFragment's child fragments rather than by tag.
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        Fragment shareToOther = null;
        for (Fragment f : activity.getSupportFragmentManager().findFragmentByTag("RecordSharingFragment")
                .getChildFragmentManager().getFragments()) {
            if (f instanceof ShareToOtherFragment) {
                shareToOther = f;
            }
        }
        View invited = row(shareToOther.getView().findViewById(R.id.listView), 0);
        invited.performClick();

        View options = top("ShareToOtherOptionsFragment");
        // The options page must show the invitee's code, SEED_RCODE.
        assertEquals(StubServer.SEED_RCODE, ((TextView) options.findViewById(R.id.txtRcode)).getText().toString());
        ListView switches = options.findViewById(R.id.listView);
        // Toggling the first switch changes a setting that is sent on leaving, so the pop runs
        // inside await for UPDATE_FAMILY_PRIVACY.
        row(switches, 0).performClick();
        assertTrue(TestServer.await(QueueType.UPDATE_FAMILY_PRIVACY,
                () -> activity.getSupportFragmentManager().popBackStack()).success);
    }
}
