/*
 * Robolectric tests of the my-settings page and the pages it leads to, run against a stub server
 * with the seeded account signed in and the settings fragment pushed into the main activity. Each
 * test taps rows, fills fields or feeds activity results in through Robolectric shadows. It then
 * uses TestServer.await to wait for a named request queue and checks the event that comes back.
 * Where the server should keep a change, the test requests the data again through
 * PhrRequestService and reads what PhrDataStore holds afterwards. The ap and access tokens are
 * read from the data store each time a request needs them.
 */
package com.galvonex.app.phr.fragment.management.my_setting;

import static com.galvonex.app.phr.fragment.management.ManageTestSupport.click;
import static com.galvonex.app.phr.fragment.management.ManageTestSupport.open;
import static com.galvonex.app.phr.fragment.management.ManageTestSupport.top;
import static com.galvonex.app.phr.fragment.management.ManageTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.QueueFinishedEvent;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.about.EditCardPasswordFragment;
import com.galvonex.app.phr.fragment.management.ManageTestSupport;
import com.galvonex.app.phr.fragment.more.MySettingFragment;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.manager.PreferenceManager;
import com.galvonex.phr.testing.TestServer;
import com.linecorp.linesdk.auth.LineLoginApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** My settings: profile, photo, the account screen and its entries. */
@RunWith(RobolectricTestRunner.class)
public class MySettingsTest {
    private StubServer server;
    private MainActivity activity;
    private MySettingFragment settings;

    @Before
    public void setUp() {
        server = ManageTestSupport.start();
        activity = ManageTestSupport.signInAndOpenMain(StubServer.SEED_ACCOUNT, StubServer.SEED_PASSWORD);
        // The settings page is opened in setUp, so each test starts from it.
        settings = open(activity, new MySettingFragment());
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /**
     * Read from the store at each call and not kept in a field.
     */
    private String apToken() {
        return PhrDataStore.getInstance().getApToken();
    }

    private String accessToken() {
        return PhrDataStore.getInstance().getAccessToken();
    }

    /** J40: the profile is saved only once complete, and the server keeps what was entered. */
    @Test
    public void editProfile() {
        click(settings, R.id.my_information_layout);
        waitFor(() -> top(activity) instanceof MyInformationFragment);
        MyInformationFragment f = (MyInformationFragment) top(activity);
        ((EditText) f.getView().findViewById(R.id.first_edit_text)).setText("Demo2");
        ((EditText) f.getView().findViewById(R.id.second_edit_text)).setText("45");
        ((EditText) f.getView().findViewById(R.id.height_edit_text)).setText("160");
        ((EditText) f.getView().findViewById(R.id.weight_edit_text)).setText("");
        // With weight left empty the form is incomplete: save stays disabled, and the hint row
        // raises the incomplete-data toast. Typing 55 into weight then enables save.
        click(f, R.id.female_button);
        assertFalse(f.getView().findViewById(R.id.save_button).isEnabled());
        click(f, R.id.submit_hint_layout);
        assertEquals("尚有資料未填寫完成", ShadowToast.getTextOfLatestToast());

        ((EditText) f.getView().findViewById(R.id.weight_edit_text)).setText("55");
        assertTrue(f.getView().findViewById(R.id.save_button).isEnabled());
        // await runs the save click and returns the finished event of the health-result save
        // queue.
        QueueFinishedEvent saved = TestServer.await(QueueType.SAVE_HEALTH_RESULT, () -> click(f, R.id.save_button));
        assertTrue(saved.success);

        // Fetching the last health result again loads the server's copy into the store. 45 must
        // come back as data1, and the test expects data2 to be 1 after female was chosen.
        TestServer.await(QueueType.GET_LAST_HEALTH_RESULT, () -> PhrRequestService.getInstance().getLastHealthResult(apToken(), accessToken()));
        assertEquals("45", PhrDataStore.getInstance().getLastHealthResult().data1);
        assertEquals("1", PhrDataStore.getInstance().getLastHealthResult().data2);
        // The name typed into the first field comes back as data1 of the member info.
        TestServer.await(QueueType.GET_MEMBERS_INFO, () -> PhrRequestService.getInstance().getMembersInfo(apToken(), accessToken()));
        assertEquals("Demo2", PhrDataStore.getInstance().getMemberInfo().data1);
    }

    /** A height typed as a bare dot is not saved; the hint asks for the missing data. */
    @Test
    public void dotHeightIsNotSaved() {
        click(settings, R.id.my_information_layout);
        waitFor(() -> top(activity) instanceof MyInformationFragment);
        MyInformationFragment f = (MyInformationFragment) top(activity);
        ((EditText) f.getView().findViewById(R.id.second_edit_text)).setText("45");
        ((EditText) f.getView().findViewById(R.id.height_edit_text)).setText(".");
        ((EditText) f.getView().findViewById(R.id.weight_edit_text)).setText("55");
        // Weight, the second field and gender are filled but height is a lone dot, so save must
        // stay disabled and the hint gives the same incomplete-data toast.
        click(f, R.id.female_button);
        assertFalse(f.getView().findViewById(R.id.save_button).isEnabled());
        click(f, R.id.submit_hint_layout);
        assertEquals("尚有資料未填寫完成", ShadowToast.getTextOfLatestToast());
    }

    /** J41, J42: a photo picked from the gallery is uploaded and shown; then it is deleted. */
    @Test
    public void changeAndDeletePhoto() {
        MyInformationFragment info = open(activity, new MyInformationFragment());
        click(info, R.id.card_photo);
        waitFor(() -> top(activity) instanceof EditProfilePictureFragment);
        EditProfilePictureFragment f = (EditProfilePictureFragment) top(activity);
        // A 40 by 40 PNG is registered with the shadow content resolver under this content URI, so
        // reading the picked URI returns real image bytes.
        Uri picked = Uri.parse("content://media/external/images/media/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // The pick row starts an activity for result whose data must be the external images URI;
        // the result is then delivered by hand through the shadow activity, carrying the picked
        // URI.
        click(f, R.id.pickLayout);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // Delivering the result starts the upload, and await returns the upload queue's event.
        QueueFinishedEvent up = TestServer.await(QueueType.UPLOAD_PERSONAL_PHOTO,
                () -> shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked)));
        assertTrue(up.success);
        // After the photo is fetched again, the patient key in HealthSettings must not be empty.
        TestServer.await(QueueType.GET_PERSONAL_PHOTO, () -> PhrRequestService.getInstance().getPersonalPhoto(apToken(), accessToken()));
        assertFalse(app.session2.HealthSettings.getInstance().getPatientKey().isEmpty());

        // A second photo page is opened, and the delete runs straight from its delete row.
        EditProfilePictureFragment again = open(activity, new EditProfilePictureFragment());
        QueueFinishedEvent deleted = TestServer.await(QueueType.DELETE_PERSONAL_PHOTO, () -> click(again, R.id.deleteLayout));
        assertTrue(deleted.success);
    }

    /** J43, J44, J45, J47: the account screen, change password, SMS sign-in and card password. */
    @Test
    public void accountScreen() {
        click(settings, R.id.account_password_layout);
        waitFor(() -> top(activity) instanceof AccountPasswordFragment);
        AccountPasswordFragment account = (AccountPasswordFragment) top(activity);
        // The account page shows the signed-in seeded account.
        assertEquals(StubServer.SEED_ACCOUNT, ((TextView) account.getView().findViewById(R.id.accountText)).getText().toString());

        click(account, R.id.otpLoginLayout);
        waitFor(() -> top(activity) instanceof OtpLoginSettingFragment);
        assertEquals("簡訊登入服務設定", ((TextView) top(activity).getView().findViewById(R.id.title)).getText().toString());
        // Each sub-page is popped so that the account page is on top before its next row is
        // tapped.
        activity.getSupportFragmentManager().popBackStackImmediate();

        click(account, R.id.cardPasswordLayout);
        waitFor(() -> top(activity) instanceof EditCardPasswordFragment);
        activity.getSupportFragmentManager().popBackStackImmediate();

        click(account, R.id.passwordLayout);
        // The password row opens a dialog in the account page's child fragment manager; after its
        // negative-id button is tapped, the stored isChtLoginPage flag must become true.
        ManageTestSupport.clickDialog(account.getChildFragmentManager(), R.id.buttonNegative);
        waitFor(() -> PreferenceManager.getInstance().isChtLoginPage());
    }

    /** J46: LINE is linked with the token the sign-in returns, then unlinked. */
    @Test
    public void linkAndUnlinkLine() {
        // The Facebook SDK, which the sign-in helper also sets up, starts as the app's provider would start it.
        if (!com.facebook.FacebookSdk.isInitialized()) {
            com.facebook.FacebookSdk.sdkInitialize(activity.getApplicationContext());
        }
        // The account page is opened directly, and its multiple-login row pushes the link-settings
        // page.
        AccountPasswordFragment account = open(activity, new AccountPasswordFragment());
        click(account, R.id.multipleLoginLayout);
        waitFor(() -> top(activity) instanceof MultipleLoginSettingFragment);
        MultipleLoginSettingFragment f = (MultipleLoginSettingFragment) top(activity);
        TextView line = f.getView().findViewById(R.id.lineButton);
        // The first answer can come back before the page listens (it asks while it is being
        // built), so the state is asked for once more, as reopening the page would.
        TestServer.await(QueueType.SELECT_MULTIPLE_ACCOUNT_STATE,
                () -> PhrRequestService.getInstance().selectMultipleAccountState(apToken(), accessToken()));
        // The LINE button is ready only once it is enabled and reads 綁定.
        waitFor(() -> line.isEnabled() && "綁定".equals(line.getText().toString()));

        click(line);
        // The tap must start the LINE sign-in for result; a SUCCESS response with an access token
        // extra is handed back, which sends the bind request.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LineLoginApi.ACTION_LOGIN, signIn.getAction());
        Intent result = new Intent().putExtra(LineLoginApi.EXTRA_RESPONSE_CODE, "SUCCESS")
                .putExtra(LineLoginApi.EXTRA_ACCESS_TOKEN, "line-token-1");
        QueueFinishedEvent bound = TestServer.await(QueueType.MULTIPLE_LOGIN_ACCOUNT_BIND,
                () -> shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, result));
        assertTrue(bound.success);
        // The status text reads 已綁定 after binding and 未綁定 after the unbind.
        waitFor(() -> "已綁定".equals(((TextView) f.getView().findViewById(R.id.lineStatus)).getText().toString()));

        // A second tap on the same button, now linked, sends the unbind request.
        QueueFinishedEvent unbound = TestServer.await(QueueType.MULTIPLE_LOGIN_ACCOUNT_UNBIND, () -> click(line));
        assertTrue(unbound.success);
        waitFor(() -> "未綁定".equals(((TextView) f.getView().findViewById(R.id.lineStatus)).getText().toString()));
    }
}
