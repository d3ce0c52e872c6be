/*
 * Trades a one-time code together with an R-code and nickname for a user access token, using a
 * POST with the OtpVerifyParam2 JSON. The reply is parsed as a UserTokenResponse. A non-empty
 * access token means success: it is stored in PhrDataStore under "access_token" with its expiry
 * and account, and then onSuccess runs. Otherwise the job fails with the server's execute state
 * and message, which are also reported.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.OtpVerifyParam2;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.UserTokenResponse;

/**
 * Exchanges a one-time code together with an invitation R-code and nickname for the user access
 * token; the server joins the user to the inviting family. The token is stored under
 * "access_token" like GetCommonAccessToken.
 */
public class GetAppAccessTokenByRCode extends BaseRequestQueue {

    public GetAppAccessTokenByRCode(int priority, QueueType type, OtpVerifyParam2 param, String singleId) {
        super(priority, type, singleId);
        mAPIName = "GetAppAccessTokenByRCode";
        // Access_token is not set, because obtaining it is the purpose of this request.
        ap_token = param.getApToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getAppUserTokenUrl(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();

        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                UserTokenResponse response = new UserTokenResponse(result.body);
                // The execute result is only logged here; the branch below depends on the access
                // token alone.
                Log.d("GetAppAccessTokenByRCode", "ServerAccessTokenByRCode excetResult=" + response.isExecuteResult());
                if (response.getAccessToken() != null && response.getAccessToken().length() > 0) {
                    // The token is stored before onSuccess, so code reacting to success can
                    // already use it.
                    PhrDataStore.getInstance().savePreference("access_token", response.getAccessToken(), response.getExpires(), response.getUserAccount());
                    onSuccess(result, response.hasExecuteState(), response.getErrorMessage());
                } else {
                    // The server's execute state and message are passed through, so listeners can
                    // show the server's reason.
                    onFail(response.getExecuteState(), true, response.getErrorMessage());
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, "" + response.getExecuteState(), response.getErrorMessage(), mAPIName);
                }
            } else {
                Log.d("GetAppAccessTokenByRCode", "connection fail");
                // Here no reply was parsed, so no state or message is available to pass on.
                onFail(null, false);
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }
        }
    }
}
