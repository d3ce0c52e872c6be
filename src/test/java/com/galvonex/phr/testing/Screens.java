package com.galvonex.phr.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.QueueFinishedEvent;

import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.phr.connection.queue.QueueType;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * What a user does on a screen, for the screen tests: wait for the result of a request, tap as a
 * person taps (never inside a click debounce), see which screen opened and which dialog shows.
 */
public final class Screens {

    private Screens() {
    }

    /** Runs the main looper until done holds (requests answer on worker threads); fails after 15 s. */
    public static void waitUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Ends a screen test as the end of the app's process would: the screens of this test stop
     * listening on the bus (nothing pauses them), and the next test gets a new database and new
     * preferences (both are kept in process-wide singletons that hold the first test's context).
     */
    public static void endProcess() {
        EventBus bus = EventBus.getDefault();
        java.util.Map<Object, ?> subscribers = ReflectionHelpers.getField(bus, "typesBySubscriber");
        for (Object subscriber : new java.util.ArrayList<>(subscribers.keySet())) {
            if (subscriber instanceof android.app.Activity || subscriber instanceof androidx.fragment.app.Fragment) {
                bus.unregister(subscriber);
            }
        }
        ReflectionHelpers.setStaticField(com.galvonex.phr.db.HealthCloudDB.class, "openHelper", null);
        ReflectionHelpers.setStaticField(com.galvonex.phr.manager.PreferenceManager.class, "instance", null);
    }

    /** Signs the seed member in with the requests the password sign-in sends, as a session to resume. */
    public static void signIn() {
        TestServer.await(QueueType.GET_AP_TOKEN, () -> PhrRequestService.getInstance().getApToken("app_account", "YOUR_AP_KEY"));
        QueueFinishedEvent otpw = TestServer.await(QueueType.GET_CHT_MEMBER_OTPW,
                () -> PhrRequestService.getInstance().getChtMemberOtpw(StubServer.SEED_ACCOUNT, StubServer.SEED_PASSWORD));
        TestServer.await(QueueType.GET_ACCESS_TOKEN,
                () -> PhrRequestService.getInstance().getAccessToken(PhrDataStore.getInstance().getApToken(), (String) otpw.data));
        PhrDataStore.getInstance().saveUserData(StubServer.SEED_ACCOUNT);
    }

    public static void tap(View view) {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The simple class name of the next screen this one started, in order, or null. */
    public static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        String name = intent.getComponent().getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /** The dialog made last, while it shows. */
    public static PHRDialogFragment dialog() {
        Object current = PHRDialogFragment.current == null ? null : PHRDialogFragment.current.get();
        return current instanceof PHRDialogFragment && ((PHRDialogFragment) current).isAdded() ? (PHRDialogFragment) current : null;
    }

    public static CharSequence text(PHRDialogFragment dialog, int id) {
        return ((android.widget.TextView) dialog.getView().findViewById(id)).getText();
    }
}
