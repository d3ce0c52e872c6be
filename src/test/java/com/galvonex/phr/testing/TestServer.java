package com.galvonex.phr.testing;

import app.event.QueueFinishedEvent;

import com.galvonex.phr.connection.queue.QueueType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * Starts the stand-in server and points the app at it through the phr.server setting, and waits
 * for a queued request's QueueFinishedEvent.
 */
public final class TestServer {

    private TestServer() {
    }

    /** A fresh stand-in with its seed; every address the app forms now goes to it. */
    public static StubServer start() {
        StubServer server = StubServer.start();
        System.setProperty("phr.server", server.url());
        return server;
    }

    public static void stop(StubServer server) {
        System.clearProperty("phr.server");
        server.stop();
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
