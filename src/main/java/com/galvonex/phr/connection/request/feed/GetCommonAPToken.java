/*
 * Requests an ap token using the password-login parameters and stores it, with its expiry, in
 * PhrDataStore under the key ap_token. The constructor builds a POST that carries the parameter
 * JSON. onRun sends it synchronously and treats a non-empty access token as success. Anything else
 * is a failure that goes both to onFail and to reportError, with the response's execute state and
 * message.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.PasswordLoginParam;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.TokenResponse;

public class GetCommonAPToken extends BaseRequestQueue {

    public GetCommonAPToken(final int priority, final QueueType queueType, PasswordLoginParam param, String singleId) {
        super(priority, queueType, singleId);

        mAPIName = BaseApplication.getAppContext().getString(R.string.api_token);
        mOKRequest = new OkHttpRequest(ApiUrls.getToken(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();

        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();

            if (result.isSuccess()) {

                TokenResponse tokenResponse = new TokenResponse(result.body);
                // Only whether a token arrived is logged, not the token text itself.
                Log.d("GetCommonAPToken", "ServerAPToken AP Token received=" + (tokenResponse.getAccessToken() != null));
                // A null or empty token counts as failure even when the HTTP call succeeded. The
                // onFail flag is true here because the server did answer.
                if (tokenResponse.getAccessToken() != null && tokenResponse.getAccessToken().length() > 0) {
                    PhrDataStore.getInstance().savePreference("ap_token", tokenResponse.getAccessToken(),   tokenResponse.getExpires());
                    onSuccess(result,                                                              tokenResponse.hasExecuteState());
                } else {
                    Log.d("GetCommonAPToken", "get ap_token fail");
                    onFail(null, true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, "" + tokenResponse.getExecuteState(), tokenResponse.getErrorMessage(), mAPIName);
                }

            } else {
                Log.d("GetCommonAPToken", "connection fail");
                // false marks a connection-level failure, which is reported with the state APP
                // plus the status code and error message.
                onFail(null, false);
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }
        }
    }
}
