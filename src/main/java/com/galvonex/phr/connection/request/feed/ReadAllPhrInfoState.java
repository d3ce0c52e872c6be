/*
 * Handles the reply to a request that marks all PHR information as read. onRun first runs the base
 * class's onRun; if a request object is present, it executes it and parses the body as a
 * GenericResultRequest. A confirmed result goes to onSuccess. A server refusal goes to onFail with
 * the raw result and is reported with the server's execute state and message. A transport failure
 * goes to onFail with null and false and is reported under the "APP" state with the formatted
 * status code and message. No events are posted.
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
import com.galvonex.phr.connection.request.feed.param.BaseDataParam;

import app.phr.response.GenericResultRequest;
import app.api.PhrRequestService;

/**
 * 將所有 PHR 資訊狀態設為已讀
 */
public class ReadAllPhrInfoState extends BaseRequestQueue {

    public ReadAllPhrInfoState(int id, QueueType queueType, BaseDataParam param, String params) {
        super(id, queueType, params);

        // Localized label that identifies this API in error reports.
        mAPIName = BaseApplication.getAppContext().getString(R.string.server_text_notice_read_all_personal_info);
        throw null;
    }

    @Override
    public void onRun() {
        super.onRun();

        // Without a request object, onRun returns without sending anything or calling either
        // callback.
        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                // Only the execute result, state and error message are read from the parsed reply.
                ApiResponse apiResponse = new GenericResultRequest(result.body);
                Log.d("ReadAllPhrInfoState", "ReadAllPhrInfoState excetResult=" + apiResponse.isExecuteResult());
                if (apiResponse.isExecuteResult()) {
                    onSuccess(result, apiResponse.hasExecuteState(), true);
                } else {
                    // The raw result is passed on together with whether the reply carried an
                    // execute state.
                    onFail(result, apiResponse.hasExecuteState());

                    //Report Error
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, "" + apiResponse.getExecuteState(), apiResponse.getErrorMessage(), mAPIName);
                }
            } else {
                Log.d("ReadAllPhrInfoState", "connection fail");
                // The transport details are formatted for the report below, e.g. status 500 with
                // message "timeout" gives "Code:500 Message:timeout".
                onFail(null, false);

                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }
        }
    }
}
