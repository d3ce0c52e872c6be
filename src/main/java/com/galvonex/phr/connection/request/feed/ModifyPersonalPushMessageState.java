/*
 * Changes the state of a personal push message through a queued POST of a MessageActiveParam. Only
 * the base-class callbacks are called, and nothing is stored locally. onRun executes the request,
 * parses the body as a PushNotificationListResponse and reads just its result flag, execute state
 * and error message through the ApiResponse view.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiResponse;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.MessageActiveParam;

import app.api.PhrRequestService;
import app.phr.response.PushNotificationListResponse;

public class ModifyPersonalPushMessageState extends BaseRequestQueue {

    public ModifyPersonalPushMessageState(int priority, QueueType type, MessageActiveParam param, String tag) {
        super(priority, type, tag);
        mAPIName = BaseApplication.getAppContext().getString(2131886196);

        // param
        ap_token = param.getApToken();
        Access_token = param.getAccessToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getModifyPersonalPushMessageState(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();

        // With no request object the job ends without any callback.
        if (mOKRequest != null) {
            // Execute query
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                ApiResponse response = new PushNotificationListResponse(result.body);
                Log.d("###", "ModifyPersonalPushMessageState excetResult=" + response.isExecuteResult());
                if (response.isExecuteResult()) {
                    // Success passes the RequestResult and the execute-state flag.
                    onSuccess(result, response.hasExecuteState(), true);
                } else {
                    // A rejection hands the raw result and the execute-state flag to onFail,
                    // instead of null and true, then reports the state as the code.
                    onFail(result, response.hasExecuteState());
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, response.getExecuteState() + "", response.getErrorMessage(), mAPIName);
                }

            } else {
                Log.d("###", "ModifyPersonalPushMessageState connection fail");
                onFail(null, false);
                // A connection failure passes null and false and reports "APP" with a message such
                // as "Code:500 Message:timeout".
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }

        }
    }
}
