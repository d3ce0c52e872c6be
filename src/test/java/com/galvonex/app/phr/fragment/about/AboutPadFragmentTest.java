/*
 * Runs the More tab in the sw600dp-land configuration, where the content is AboutPadFragment with
 * a menu and a child frame for the chosen page. After sign-in against a stub server, each test
 * clicks a menu item, idles the main looper, and reads the fragment in main_content_frame from the
 * pad's child manager. The tests cover the default page, a code bound through
 * QrCodeScannerFragment, and the store prompt in the sync page.
 */
package com.galvonex.app.phr.fragment.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.business.data.PHRTab;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.testing.TestServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** The tablet's More tab: menu on the left, the chosen page on the right. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-land")
public class AboutPadFragmentTest {

    private StubServer server;
    private MainActivity activity;
    private AboutPadFragment pad;

    @Before
    public void setUp() {
        server = TestServer.start();
        AboutTestSupport.signIn();
        activity = AboutTestSupport.openTab(PHRTab.MINE);
        pad = (AboutPadFragment) activity.contentRef.get();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /**
     * Clicks the menu item with that id and returns what now fills the right-hand frame, or null
     * when the frame is empty.
     */
    private Fragment shown(int item) {
        activity.findViewById(item).performClick();
        ShadowLooper.idleMainLooper();
        return pad.getChildFragmentManager().findFragmentById(R.id.main_content_frame);
    }

    @Test
    public void menuShowsProfileFirstAndSwapsPages() {
        // Before any click the frame already holds PersonalInfoFragment.
        assertTrue(pad.getChildFragmentManager().findFragmentById(R.id.main_content_frame) instanceof PersonalInfoFragment);
        assertTrue(shown(R.id.about_question_item) instanceof QuestionFragment);
        assertTrue(activity.findViewById(R.id.about_question_item).isSelected());
    }

    @Test
    public void scannedCodeIsBound() {
        QrCodeScannerFragment scanner = (QrCodeScannerFragment) shown(R.id.about_qr_code_scanner_item);
        // A BarcodeResult built from a QR_CODE Result for QR-0002, with no raw bytes or points, is
        // fed straight into the scanner callback.
        BarcodeResult result = new BarcodeResult(new Result("QR-0002", null, null, BarcodeFormat.QR_CODE), null);
        assertTrue(TestServer.await(QueueType.BING_QRCODE_BY_USER, () -> scanner.barcodeResult(result)).success);
    }

    @Test
    public void stepSyncWithoutGoogleFitOffersTheStore() {
        Fragment sync = shown(R.id.about_sync_data_item);
        sync.getView().findViewById(R.id.disconnect).performClick();
        ShadowLooper.idleMainLooper();
        FragmentManager dialogs = sync.getChildFragmentManager();
        // The dialog is looked up by tag again after each idle, because the first button press
        // leads to the next prompt under the same tag.
        dialogs.findFragmentByTag("PHRDialogFragment").getView().findViewById(R.id.buttonNegative).performClick();
        ShadowLooper.idleMainLooper();
        dialogs.findFragmentByTag("PHRDialogFragment").getView().findViewById(R.id.buttonLeft).performClick();
        ShadowLooper.idleMainLooper();
        // The left button of that second prompt must open the Google Fit page in the store.
        assertEquals("market://details?id=com.google.android.apps.fitness",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
