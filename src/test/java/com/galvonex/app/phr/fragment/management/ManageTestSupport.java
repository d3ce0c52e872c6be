package com.galvonex.app.phr.fragment.management;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.QueueFinishedEvent;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.manager.PreferenceManager;
import com.galvonex.phr.testing.Screens;
import com.galvonex.phr.testing.TestServer;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Signs a seeded member in through the request pipeline, as the password sign-in does, and opens
 * the main screen; helpers to wait for the screens of the management tests.
 */
public final class ManageTestSupport {


    private ManageTestSupport() {
    }

    /**
     * Starts the stand-in server. The preferences wrapper is made again for this test's
     * application, since the one process-wide instance would keep an earlier test's settings.
     */
    public static StubServer start() {
        ReflectionHelpers.setStaticField(PreferenceManager.class, "instance", null);
        return TestServer.start();
    }

    public static MainActivity signInAndOpenMain(String account, String password) {
        TestServer.await(QueueType.GET_AP_TOKEN,
                () -> PhrRequestService.getInstance().getApToken("app_account", "YOUR_AP_KEY"));
        QueueFinishedEvent otpw = TestServer.await(QueueType.GET_CHT_MEMBER_OTPW,
                () -> PhrRequestService.getInstance().getChtMemberOtpw(account, password));
        TestServer.await(QueueType.GET_ACCESS_TOKEN, () -> PhrRequestService.getInstance()
                .getAccessToken(PhrDataStore.getInstance().getApToken(), (String) otpw.data));
        PhrDataStore.getInstance().saveUserData(account);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Adds f as a full page, as the screens that open it do, and lets it come up. */
    public static <T extends Fragment> T open(MainActivity activity, T f) {
        activity.addFullContentFragment(f);
        ShadowLooper.idleMainLooper();
        return f;
    }

    /** The first fragment of the class anywhere in the screen's fragment tree, or null. */
    public static <T extends Fragment> T find(androidx.fragment.app.FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The page on top of the main screen. */
    public static Fragment top(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_activity_full_content);
    }

    /** Idles the main looper until the condition holds; fails after 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        Screens.waitUntil("a condition", condition);
        ShadowLooper.idleMainLooper();
    }

    public static void click(Fragment f, int id) {
        click(f.getView().findViewById(id));
    }

    /** Taps a view a few seconds after the last tap, as a person would (some taps are debounced). */
    public static void click(View v) {
        ShadowLooper.idleMainLooper(3100, java.util.concurrent.TimeUnit.MILLISECONDS);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps a button of the dialog the fragment manager shows (PHRDialogFragment ids). */
    public static void clickDialog(androidx.fragment.app.FragmentManager fm, int buttonId) {
        ShadowLooper.idleMainLooper();
        for (Fragment f : fm.getFragments()) {
            if (f instanceof androidx.fragment.app.DialogFragment && f.getView() != null) {
                f.getView().findViewById(buttonId).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no dialog");
    }

    /** Taps a row of a list (or the view with viewId in it) as laid out at the moment of the tap. */
    public static void clickItem(androidx.recyclerview.widget.RecyclerView list, int index, int viewId) {
        ShadowLooper.idleMainLooper(3100, java.util.concurrent.TimeUnit.MILLISECONDS);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 8000);
        View row = list.getChildAt(index);
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static boolean shown(View v) {
        return v != null && v.getVisibility() == View.VISIBLE;
    }
}
