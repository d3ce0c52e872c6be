package com.galvonex.app.phr.fragment.addRecord;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.api.PhrDataStore;
import app.api.PhrRequestService;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.business.data.PHRTab;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.testing.Screens;
import com.galvonex.phr.testing.TestServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * For the entry and epidemic screen tests: signs the seed member in as the password sign-in does,
 * opens the main screen on a tab, and works the screen on top as a user does.
 */
public final class EntryTestSupport {

    private EntryTestSupport() {
    }

    public static void signIn() {
        TestServer.await(QueueType.GET_AP_TOKEN, () -> PhrRequestService.getInstance()
                .getApToken(StubServer.SEED_APP_ACCOUNT, StubServer.SEED_APP_SECRETS[1]));
        String otpw = (String) TestServer.await(QueueType.GET_CHT_MEMBER_OTPW, () -> PhrRequestService.getInstance()
                .getChtMemberOtpw(StubServer.SEED_ACCOUNT, StubServer.SEED_PASSWORD)).data;
        TestServer.await(QueueType.GET_ACCESS_TOKEN, () -> PhrRequestService.getInstance()
                .getAccessToken(PhrDataStore.getInstance().getApToken(), otpw));
    }

    /** The main screen's lifecycle, for a screen that goes to the camera and comes back. */
    public static ActivityController<MainActivity> main;

    public static MainActivity open(PHRTab tab) {
        main = TestServer.openMain(tab);
        return main.get();
    }

    /**
     * Agrees to the photo notice on top, then answers the camera with a picture written where it
     * was asked to, which carries the meter's text. Returns the camera request.
     */
    public static Intent photograph(MainActivity activity, String meterText) throws IOException {
        Fragment notice = top(activity);
        tap(notice, R.id.checkAgree);
        tap(notice, R.id.btnOK);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        try (OutputStream out = new FileOutputStream(new File(activity.getExternalFilesDir(null), "take_shot.jpg"))) {
            out.write(meterText.getBytes(StandardCharsets.US_ASCII));
        }
        main.pause();
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        main.resume();
        idle();
        return camera;
    }

    public static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until the condition holds (requests answer on worker threads). */
    public static void waitUntil(String what, BooleanSupplier done) {
        Screens.waitUntil(what, done);
    }

    /** The full-page screen on top. */
    public static Fragment top(MainActivity activity) {
        List<Fragment> all = activity.getSupportFragmentManager().getFragments();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    public static View view(Fragment fragment, int id) {
        return fragment.requireView().findViewById(id);
    }

    /** Taps as a person does, never inside the one-second debounce of the last tap. */
    public static void tap(Fragment fragment, int id) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view(fragment, id).performClick();
        idle();
    }

    public static void type(Fragment fragment, int id, String text) {
        ((TextView) view(fragment, id)).setText(text);
        idle();
    }

    public static String text(Fragment fragment, int id) {
        return ((TextView) view(fragment, id)).getText().toString();
    }
}
