/*
 * Exchanges OTP parameters for a user access token and stores it in PhrDataStore under the key
 * access_token, together with its expiry and the user account. The API name used in error reports
 * switches between test and production string resources via AppConfig.isTestServer(). onRun sends
 * the prepared POST synchronously and then separates three outcomes: a usable token, a server-side
 * refusal (no token, or a reserved account value) and a connection failure. Failures go to onFail
 * with an execute state and to reportError.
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
import com.galvonex.phr.connection.request.feed.param.OtpParam2;
import com.galvonex.phr.manager.FirebaseLogManager;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import config.AppConfig;
import app.phr.response.UserTokenResponse;
import org.apache.commons.lang3.StringUtils;

public class GetCommonAccessToken extends BaseRequestQueue {

    public GetCommonAccessToken(final int priority, final QueueType queueType, OtpParam2 param, String singleId) {
        super(priority, queueType, singleId);

        mAPIName = BaseApplication.getAppContext().getString(AppConfig.isTestServer() ? R.string.api_user_token_test : R.string.api_user_token);
        this.ap_token = param.getApToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getTokenUser(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();

        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();

            if (result.isSuccess()) {

                UserTokenResponse userTokenResponse = new UserTokenResponse(result.body);
                Log.d("GetCommonAccessToken", "ServerAccessToken Access Token received=" + (userTokenResponse.getAccessToken() != null));
                if (userTokenResponse.getAccessToken() != null && userTokenResponse.getAccessToken().length() > 0) {
                    // A token that comes with account 0 or -100 is still refused.
                    // StringUtils.equalsAny is null-safe, so a null account matches neither value
                    // and falls through. For example, account -100 fails here, while a null
                    // account continues to the else branch.
                    if (StringUtils.equalsAny(userTokenResponse.getUserAccount(), "0", "-100")) {
                        onFail(userTokenResponse.getExecuteState(), true,  userTokenResponse.getErrorMessage());
                        PhrRequestService.getInstance().reportError(ap_token, Access_token, "" + userTokenResponse.getExecuteState(), userTokenResponse.getErrorMessage(), mAPIName);
                    } else {
                        // An empty or null account is not treated as a failure: SN stays empty,
                        // the case is logged to Firebase and flushed at once, and the token is
                        // saved anyway.
                        String SN = "";
                        if (StringUtils.isNotEmpty(userTokenResponse.getUserAccount()))
                            SN = userTokenResponse.getUserAccount();
                        else {
                            FirebaseLogManager.getInstance().log("(GetCommonAccessToken) SN = empty or null");
                            FirebaseLogManager.getInstance().flush();
                        }

                        PhrDataStore.getInstance().savePreference("access_token", userTokenResponse.getAccessToken(), userTokenResponse.getExpires(), SN);
                        // The token is stored before onSuccess, so success handlers can already
                        // read it.
                        onSuccess(result,                                                               userTokenResponse.hasExecuteState(), userTokenResponse.getErrorMessage());
                    }
                } else {
                    onFail(userTokenResponse.getExecuteState(), true,  userTokenResponse.getErrorMessage());
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, "" + userTokenResponse.getExecuteState(), userTokenResponse.getErrorMessage(), mAPIName);
                }

            } else {
                Log.d("GetCommonAccessToken", "connection fail");
                // Connection failures pass the literal state -99 in place of a server execute
                // state, with the flag set to false.
                onFail("-99", false);
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }
        }
    }
}
