/*
 * Exchanges a social or member login token for an access token with a POST carrying the
 * LoginTokenParam2 JSON. The reply is parsed as an AccountLoginResponse. A non-empty access token
 * counts as a login: it is stored and an ExternalLoginMessage is posted on the EventBus. Every
 * outcome, including a transport failure, posts an ExternalLoginMessage, so screens waiting on
 * that message always get an answer. The queue's onSuccess or onFail runs after that post.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.LoginTokenParam2;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.ExternalLoginMessage;
import app.phr.response.AccountLoginResponse;
import org.greenrobot.eventbus.EventBus;

/**
 * Signs in with a social or member token. On success it stores the access token, expiry and user
 * account under "access_token" like GetCommonAccessToken, and reports whether the account is new.
 */
public class ExternalVerificationLogin extends BaseRequestQueue {

    public ExternalVerificationLogin(int priority, QueueType type, LoginTokenParam2 param, String singleId) {
        super(priority, type, singleId);
        mAPIName = "ExternalVerificationLogin";
        ap_token = param.getApToken();
        // Only ap_token is set, because no access token exists before login; reportError gets
        // whatever Access_token the base object holds.
        mOKRequest = new OkHttpRequest(ApiUrls.getExternalVerificationLogin(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();

        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                AccountLoginResponse response = new AccountLoginResponse(result.body);
                // The execute result is only logged here. The decision below depends on the access
                // token alone.
                Log.d("ExternalVerificationLogin", "ServerExternalVerificationLogin excetResult=" + response.isExecuteResult());
                if (response.getAccessToken() != null && response.getAccessToken().length() > 0) {
                    // The token, its expiry and the user account are stored before the message is
                    // posted, so receivers can already read them.
                    PhrDataStore.getInstance().savePreference("access_token", response.getAccessToken(), response.getExpires(), response.getUserAccount());
                    // The arguments are: logged in, whether the account is new, and the server's
                    // execute state.
                    EventBus.getDefault().post(new ExternalLoginMessage(true, response.isNewAccount(), response.getExecuteState()));
                    onSuccess(result, response.hasExecuteState(), response.getErrorMessage());
                } else {
                    EventBus.getDefault().post(new ExternalLoginMessage(false, false, response.getExecuteState()));
                    onFail(response.getExecuteState(), true, response.getErrorMessage());
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, "" + response.getExecuteState(), response.getErrorMessage(), mAPIName);
                }
            } else {
                Log.d("ExternalVerificationLogin", "connection fail");
                // On a transport failure the HTTP status code goes in the place of the execute
                // state.
                EventBus.getDefault().post(new ExternalLoginMessage(false, false, result.statusCode));
                onFail(null, false);
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }
        }
    }
}
