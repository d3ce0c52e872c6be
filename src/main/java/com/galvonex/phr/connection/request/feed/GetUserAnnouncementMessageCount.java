/*
 * Posts the token parameters as JSON to the user announcement message count endpoint as a queued
 * job, then stores the unread alert count in the shared PhrDataStore. The constructor builds the
 * request and copies both tokens for error reports. onRun executes it, parses a
 * RecordCountResponse and picks one of three outcomes: store the count, store zero, or fail and
 * report.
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
import app.phr.response.RecordCountResponse;

public class GetUserAnnouncementMessageCount extends BaseRequestQueue {

    public GetUserAnnouncementMessageCount(int priority, QueueType type, TokenParam param, String tag) {
        super(priority, type, tag);
        // The API name is read from the app's string resources and only labels the error reports
        // sent through reportError.
        mAPIName = BaseApplication.getAppContext().getString(2131886184);
        ap_token = param.getApToken();
        Access_token = param.getAccessToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getUserAnnouncementMessageCountUrl(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();

        // With no request object nothing runs, and neither onSuccess nor onFail is called.
        if (mOKRequest != null) {
            // Execute query
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                RecordCountResponse response = new RecordCountResponse(result.body);
                Log.d("###", "GetUserAnnouncementMessageCount excetResult=" + response.isExecuteResult());
                if (response.isExecuteResult()) {
                    PhrDataStore.getInstance().setUnReadAlertCount(response.getRecordCount());
                    onSuccess(result, response.hasExecuteState(), true);
                } else {
                    // A rejected response whose execute state is 0 still counts as success. The
                    // unread count is reset to 0, and onSuccess gets a null result instead of the
                    // RequestResult.
                    if (response.getExecuteState() == 0) {
                        PhrDataStore.getInstance().setUnReadAlertCount(0);
                        onSuccess(null, response.hasExecuteState(), true);
                    } else {
                        // Any other state fails with null and true and is reported with the state
                        // as text, so state 5 becomes the code "5".
                        onFail(null, true);
                        PhrRequestService.getInstance().reportError(ap_token, Access_token, response.getExecuteState() + "", response.getErrorMessage(), mAPIName);
                    }
                }
            } else {
                Log.d("###", "GetUserAnnouncementMessageCount connection fail");
                onFail(null, false);
                // Transport failures report the code "APP", so status 500 with message "timeout"
                // gives "Code:500 Message:timeout".
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }

        }
    }
}
