/*
 * Feeds hand-built RemoteMessage bundles to MyFirebaseMessagingService and checks what
 * Robolectric's NotificationManager shadow records, along with the intent behind a shown
 * notification. The first test expects no notification before a member's data is saved, or when
 * the bundle has an aps entry, and one notification otherwise. The token test signs in against a
 * stub server and waits for the push registration request; tearDown calls Screens.endProcess after
 * each test.
 */
package com.galvonex.app.phr.firebase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.api.PhrDataStore;

import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.testing.Screens;
import com.galvonex.phr.testing.TestServer;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @After
    public void tearDown() {
        Screens.endProcess();
    }

    /**
     * Builds the data bundle a push arrives with: the gcm.n. keys carry the notification title and
     * body, and the rest are the app's own fields; aps is added only when it is not null.
     */
    private static RemoteMessage push(String clickAction, String aps) {
        Bundle data = new Bundle();
        data.putString("type", "0");
        data.putString("click_action", clickAction);
        data.putString("url", "https://portal.example/consult");
        data.putString("__MESSAGEID__", "m1");
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "門診提醒");
        data.putString("gcm.n.body", "明日回診");
        if (aps != null) {
            data.putString("aps", aps);
        }
        return new RemoteMessage(data);
    }

    @Test
    public void pushOfASignedInMemberShowsANotificationThatOpensItsPage() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(push("consultation", null));
        // No member data is saved yet, so the push must not show.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        PhrDataStore.getInstance().saveUserData(StubServer.SEED_PID);
        // With a member saved, a bundle that has aps set must still not show.
        service.onMessageReceived(push("consultation", "{}"));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        service.onMessageReceived(push("consultation", null));
        // The shown notification's content intent must open MainActivity with pushType 39 for this
        // click_action, the url as pushContent and fromService set.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("門診提醒", shadowOf(shown).getContentTitle().toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("com.galvonex.app.phr.activity.MainActivity", tap.getComponent().getClassName());
        assertEquals(39, tap.getIntExtra("pushType", 0));
        assertEquals("https://portal.example/consult", tap.getStringExtra("pushContent"));
        assertTrue(tap.getBooleanExtra("fromService", false));
    }

    @Test
    public void newTokenOfASignedInMemberIsKeptAndRegistered() {
        // This is the only test here that needs the stub server, so it starts and stops the server
        // itself.
        StubServer server = TestServer.start();
        Screens.signIn();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // onNewToken must send the push registration successfully and keep the token under the
        // FCMToken preference.
        assertTrue(TestServer.await(QueueType.SET_PUSH_REGISTRATION, () -> service.onNewToken("fcm-1")).success);
        assertEquals("fcm-1", PhrDataStore.getInstance().getPreference("FCMToken").data1);
        TestServer.stop(server);
    }
}
