/*
 * Handles the reply to a request that sets the user's announcements to read. onRun first runs the
 * base class's onRun; if a request object is present, it executes it synchronously and parses the
 * body as a NoPayloadRequest. A confirmed result goes to onSuccess. A server refusal goes to
 * onFail with the raw result and its execute-state flag, and the server's state and message are
 * reported. A transport failure goes to onFail with null and false and is reported under "APP".
 * Nothing is posted to the EventBus.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiResponse;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.AbstractParamTwo;

import app.phr.response.NoPayloadRequest;
import app.api.PhrRequestService;

/**
 * 設置使用者公告為已讀
 */
public class ReadAllUserAnnouncementState extends BaseRequestQueue {

    public ReadAllUserAnnouncementState(int id, QueueType queueType, AbstractParamTwo param, String params) {
        super(id, queueType, params);

        // Localized label attached to the error reports sent from onRun.
        mAPIName = BaseApplication.getAppContext().getString(R.string.server_text_notice_read_all_announcement);
        throw null;
    }

    @Override
    public void onRun() {
        super.onRun();

        // A null request object makes onRun do nothing beyond the base class's onRun.
        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                // The reply carries no data this class reads; only its execute flags decide the
                // branch.
                ApiResponse apiResponse = new NoPayloadRequest(result.body);
                Log.d("###", "ReadAllUserAnnouncementState excetResult=" + apiResponse.isExecuteResult());
                if (apiResponse.isExecuteResult()) {
                    onSuccess(result, apiResponse.hasExecuteState(), true);
                } else {
                    // A server refusal passes the raw result, while a transport failure passes
                    // null.
                    onFail(result, apiResponse.hasExecuteState());

                    //Report Error
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, "" + apiResponse.getExecuteState(), apiResponse.getErrorMessage(), mAPIName);
                }
            } else {
                Log.d("###", "ReadAllUserAnnouncementState connection fail");
                // The following report uses "APP" as its state; for example, status 408 with
                // message "timeout" becomes "Code:408 Message:timeout".
                onFail(null, false);

                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }
        }
    }

}
