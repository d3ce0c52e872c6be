package com.galvonex.phr.testing;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;

import app.event.QueueFinishedEvent;

import com.birbit.android.jobqueue.JobManager;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.business.data.PHRTab;
import com.galvonex.phr.connection.queue.JobQueueManager;
import com.galvonex.phr.connection.queue.QueueType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Starts the stand-in server and points the app at it through the phr.server setting, and waits
 * for a queued request's QueueFinishedEvent.
 */
public final class TestServer {

    private TestServer() {
    }

    /** The screens opened since start() and not yet closed, oldest first. */
    private static final List<Activity> OPEN = new ArrayList<>();

    /** The stand-in of the test under way, from start() to stop(). */
    private static StubServer current;

    /** A fresh stand-in with its seed; every address the app forms now goes to it. */
    public static StubServer start() {
        StubServer server = StubServer.start();
        System.setProperty("phr.server", server.url());
        OPEN.clear();
        current = server;
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Opened());
        return server;
    }

    /**
     * Ends a test's app as a phone ends its process: the requests still under way settle, the
     * screens left open close, and the request queue stops, so that the next test's app starts
     * with a queue of its own; then stops the stand-in.
     */
    public static void stop(StubServer server) {
        settle(server, true);
        Instrumentation host = new Instrumentation();
        for (int i = OPEN.size() - 1; i >= 0; i--) {
            ComponentActivity activity = (ComponentActivity) OPEN.get(i);
            Lifecycle.State state = activity.getLifecycle().getCurrentState();
            if (state.isAtLeast(Lifecycle.State.RESUMED)) host.callActivityOnPause(activity);
            if (state.isAtLeast(Lifecycle.State.STARTED)) host.callActivityOnStop(activity);
            host.callActivityOnDestroy(activity);
        }
        OPEN.clear();
        settle(server, false);
        JobQueueManager queue = JobQueueManager.getInstance();
        EventBus.getDefault().unregister(queue);
        ReflectionHelpers.<JobManager>getField(queue, "jobManager").stop();
        ReflectionHelpers.setStaticField(JobQueueManager.class, "instance", null);
        System.clearProperty("phr.server");
        current = null;
        server.stop();
    }

    /**
     * Opens the main screen and taps the tab. The screen first shows the tab it kept (the
     * management page unless an earlier test left another), whose page asks as it opens; the
     * stand-in holds the answers until that page has closed, as an answer heard just before the
     * tap would dismiss a dialog that closed with the page. Then the tab's own answers settle.
     */
    public static ActivityController<MainActivity> openMain(PHRTab tab) {
        current.hold();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().switchTab(tab);
        release(current);
        settle(current, true);
        return main;
    }

    /** Waits (at most 5 s) until the stand-in has had no request open for 300 ms. */
    private static void settle(StubServer server, boolean screensOpen) {
        long end = System.currentTimeMillis() + 5000;
        while (!server.quietFor(300) && System.currentTimeMillis() < end) {
            if (screensOpen) {
                ShadowLooper.idleMainLooper();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static class Opened implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle state) {
            OPEN.add(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            OPEN.remove(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        }
    }

    /**
     * Runs the action (which queues a request) and returns the first QueueFinishedEvent of that
     * type, idling the main looper meanwhile; fails after 15 s.
     */
    public static QueueFinishedEvent await(QueueType type, Runnable action) {
        Waiter waiter = new Waiter(type);
        EventBus.getDefault().register(waiter);
        try {
            action.run();
            long end = System.currentTimeMillis() + 15000;
            while (waiter.event == null && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            EventBus.getDefault().unregister(waiter);
        }
        if (waiter.event == null) {
            throw new AssertionError("no QueueFinishedEvent for " + type);
        }
        return waiter.event;
    }

    /**
     * Lets the screens that asked while opening come up and listen (a second on the main looper's
     * clock), then lets the answers that the server held back go.
     */
    public static void release(StubServer server) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        server.release();
    }

    /** Runs what is posted to the main looper. */
    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs the main looper, its clock moving with real time (for delayed posts such as loader
     * throttles), until the condition holds; fails after 15 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public static class Waiter {
        private final QueueType type;
        volatile QueueFinishedEvent event;

        Waiter(QueueType type) {
            this.type = type;
        }

        @Subscribe
        public void onQueueFinished(QueueFinishedEvent e) {
            if (e.queueType == type && event == null) {
                event = e;
            }
        }
    }
}
