/*
 * Queued POST that asks the server which login providers are linked to the account described by a
 * TokenCopyParam, then broadcasts the answer. onRun executes the request, parses a
 * LoginProviderResponse and posts a MultipleAccountStateEvent on the default EventBus before it
 * tells the base class the outcome. Subscribers therefore receive the event before onSuccess or
 * onFail runs. A transport failure posts no event and only calls onFail and reportError.
 */
package com.galvonex.phr.connection.request.feed;

import app.event.MultipleAccountStateEvent;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.TokenCopyParam;

import app.api.PhrRequestService;
import app.phr.response.LoginProviderResponse;
import org.greenrobot.eventbus.EventBus;

public class SelectMultipleAccountState extends BaseRequestQueue{

    public SelectMultipleAccountState(int priority, QueueType type, TokenCopyParam param, String threadName) {
        super(priority, type, threadName);
        mAPIName = BaseApplication.getAppContext().getString(R.string.select_multiple_account_state);
        ap_token = param.getApToken();
        Access_token = param.getAccessToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getSelectMultipleAccountStateUrl(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();
        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                // The concrete LoginProviderResponse type is kept here, not ApiResponse, because
                // the provider flags are read from it below.
                LoginProviderResponse response = new LoginProviderResponse(result.body);
                Log.d("MultipleAccountState", "SelectMultipleAccountState excetResult=" + response.isExecuteResult());
                if (response.isExecuteResult()) {
                    // The event carries one flag for each provider (Google, Facebook, LINE) as
                    // read from the response, along with true for a successful query.
                    EventBus.getDefault().post(new MultipleAccountStateEvent(true, response.isGoogle(), response.isFacebook(), response.isLine()));
                    onSuccess(result, response.hasExecuteState(), true);
                } else {
                    // The one-argument form marks a rejected query and carries no provider flags.
                    EventBus.getDefault().post(new MultipleAccountStateEvent(false));
                    onFail(result, response.hasExecuteState());
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, response.getExecuteState() + "", response.getErrorMessage(), mAPIName);
                }
            } else {
                // The log tag differs from the class name, so filter logcat by
                // "MultipleAccountState".
                Log.d("MultipleAccountState", "connection fail");
                // No event is posted on this path, so a subscriber waiting for
                // MultipleAccountStateEvent hears nothing when the network call itself fails.
                onFail(null, false);
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }
        }
    }
}
