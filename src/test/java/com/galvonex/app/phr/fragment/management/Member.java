/*
 * Signs the seed member in through three queued requests, each awaited so the next can use what
 * the one before it stored: the AP token, then a one-time password for the seed account, then an
 * access token built from both. Call it after TestServer.start; it leaves the tokens in
 * PhrDataStore for the tests' later requests.
 */
package com.galvonex.app.phr.fragment.management;

import app.api.PhrDataStore;
import app.api.PhrRequestService;

import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.testing.TestServer;

import stubserver.StubServer;

/**
 * Signs the seed member in as the sign-in screen does: AP token, member one-time password, access
 * token.
 */
public final class Member {

    private Member() {
    }

    public static void signIn() {
        PhrRequestService service = PhrRequestService.getInstance();
        TestServer.await(QueueType.GET_AP_TOKEN, () -> service.getApToken(StubServer.SEED_APP_ACCOUNT, StubServer.SEED_APP_SECRETS[1]));
        String otpw = (String) TestServer.await(QueueType.GET_CHT_MEMBER_OTPW,
                () -> service.getChtMemberOtpw(StubServer.SEED_ACCOUNT, StubServer.SEED_PASSWORD)).data;
        TestServer.await(QueueType.GET_ACCESS_TOKEN, () -> service.getAccessToken(PhrDataStore.getInstance().getApToken(), otpw));
    }
}
