/*
 * Stand-in for the LINE login SDK's LineLoginApi (com.linecorp.linesdk), written for this project.
 * No sign-in service is reached: the login intent carries ACTION_LOGIN with the channel id and
 * scope codes as extras, and whoever answers it (a test, a stand-in sign-in page) returns an intent
 * with EXTRA_RESPONSE_CODE (a LineApiResponseCode name), EXTRA_ACCESS_TOKEN and EXTRA_ERROR_MESSAGE.
 * No returned intent reads as CANCEL; a missing or unknown code as INTERNAL_ERROR.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.Scope;

import java.util.ArrayList;

public final class LineLoginApi {

    public static final String ACTION_LOGIN = "com.linecorp.linesdk.auth.LOGIN";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_SCOPES = "scopes";
    public static final String EXTRA_RESPONSE_CODE = "response_code";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_ERROR_MESSAGE = "error_message";

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        ArrayList<String> scopes = new ArrayList<>();
        if (params.getScopes() != null) {
            for (Scope scope : params.getScopes()) {
                scopes.add(scope.getCode());
            }
        }
        return new Intent(ACTION_LOGIN)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_CHANNEL_ID, channelId)
                .putStringArrayListExtra(EXTRA_SCOPES, scopes);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, new LineApiError("no result"));
        }
        LineApiResponseCode code;
        try {
            code = LineApiResponseCode.valueOf(intent.getStringExtra(EXTRA_RESPONSE_CODE));
        } catch (RuntimeException e) {
            code = LineApiResponseCode.INTERNAL_ERROR;
        }
        String token = intent.getStringExtra(EXTRA_ACCESS_TOKEN);
        LineCredential credential = token == null ? null : new LineCredential(new LineAccessToken(token));
        return new LineLoginResult(code, credential, new LineApiError(intent.getStringExtra(EXTRA_ERROR_MESSAGE)));
    }
}
