/*
 * Fetches the user's announcement messages through a queued POST and mirrors them into
 * PhrDataStore's alert message store. The constructor serializes the TokenParam to JSON and keeps
 * both tokens for error reporting. onRun executes the request and parses a
 * NotificationListResponse2. It then either replaces local data and calls onSuccess, or calls
 * onFail and reports the error.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.TokenParam;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.NotificationListResponse2;

public class GetUserAnnouncementMessageList extends BaseRequestQueue {
    /**
     * Log tag for this request, taken from the simple class name.
     */
    public static final String TAG = GetUserAnnouncementMessageList.class.getSimpleName();

    public GetUserAnnouncementMessageList(int priority, QueueType type, TokenParam param, String tag) {
        super(priority, type, tag);
        mAPIName = BaseApplication.getAppContext().getString(2131886185);

        // param
        ap_token = param.getApToken();
        Access_token = param.getAccessToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getUserAnnouncementMessageListUrl(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }


    @Override
    public void onRun() {
        super.onRun();

        // If no request object exists, the method returns without calling any callback.
        if (mOKRequest != null) {
            // Execute query
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                NotificationListResponse2 response = new NotificationListResponse2(result.body);
                Log.d(TAG, "GetUserAnnouncementMessageList excetResult=" + response.isExecuteResult());
                if (response.isExecuteResult()) {
                    // A successful reply with a null or empty list clears the stored alert
                    // messages, so local data follows the server even when the server has none.
                    if (response.getNotifications() != null && response.getNotifications().size() > 0) {
                        PhrDataStore.getInstance().insertAlertMessages(response.getNotifications());
                    } else {

                        PhrDataStore.getInstance().clearAlertMessages();
                    }
                    onSuccess(result, response.hasExecuteState(), true);
                } else {
                    // Server-side rejections hand the raw result and the response's execute-state
                    // flag to onFail. Transport failures below pass null and false instead.
                    onFail(result, response.hasExecuteState());
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, response.getExecuteState() + "", response.getErrorMessage(), mAPIName);
                }
            } else {
                Log.d(TAG, "GetUserAnnouncementMessageList connection fail");
                onFail(null, false);
                // Transport failures are reported under the code "APP" with the HTTP status and
                // error text, for example "Code:404 Message:Not Found".
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }

        }
    }

}
