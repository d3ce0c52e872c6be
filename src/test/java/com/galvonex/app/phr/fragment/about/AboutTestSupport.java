package com.galvonex.app.phr.fragment.about;

import app.api.PhrDataStore;
import app.api.PhrRequestService;

import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.business.data.PHRTab;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.testing.Screens;
import com.galvonex.phr.testing.TestServer;

import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * Signs the seed member in the way the password sign-in screen does, and opens the main screen on
 * a tab.
 */
public final class AboutTestSupport {

    private AboutTestSupport() {
    }

    public static void signIn() {
        signIn(StubServer.SEED_ACCOUNT, StubServer.SEED_PASSWORD);
    }

    public static void signIn(String account, String password) {
        TestServer.await(QueueType.GET_AP_TOKEN, () -> PhrRequestService.getInstance()
                .getApToken(StubServer.SEED_APP_ACCOUNT, StubServer.SEED_APP_SECRETS[1]));
        String otpw = (String) TestServer.await(QueueType.GET_CHT_MEMBER_OTPW, () -> PhrRequestService.getInstance()
                .getChtMemberOtpw(account, password)).data;
        TestServer.await(QueueType.GET_ACCESS_TOKEN, () -> PhrRequestService.getInstance()
                .getAccessToken(PhrDataStore.getInstance().getApToken(), otpw));
    }

    /** Idles the main looper until the condition holds; fails after 15 s. */
    public static void waitUntil(java.util.function.BooleanSupplier condition) {
        Screens.waitUntil("a condition", condition);
    }

    /** The main screen's lifecycle, for a test that brings another screen in front of it. */
    public static ActivityController<MainActivity> main;

    public static MainActivity openTab(PHRTab tab) {
        main = TestServer.openMain(tab);
        return main.get();
    }
}
