/*
 * Marks every personal push message as read on the server. The constructor copies the tokens from
 * a QueryParam and attaches the param's JSON to a POST request. onRun first runs the base class's
 * onRun, executes the request synchronously and parses the reply as an EmptyResultRequest. The
 * outcome goes only to the queue's onSuccess or onFail; no events are posted. Each failure,
 * whether a server refusal or a transport error, is also sent as an error report tagged with this
 * API's label.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiResponse;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.QueryParam;

import app.phr.response.EmptyResultRequest;
import app.api.PhrRequestService;

/**
 * 將所有個人訊息狀態設為已讀
 */
public class ReadAllPersonalPushMessageState extends BaseRequestQueue {

    public ReadAllPersonalPushMessageState(int id, QueueType queueType, QueryParam param, String params) {
        super(id, queueType, params);

        // Localized label that identifies this API in the error reports sent from onRun.
        mAPIName = BaseApplication.getAppContext().getString(R.string.server_text_notice_read_all_personal_msg);
        ap_token = param.getApToken();
        Access_token = param.getAccessToken();

        // The body is fixed at construction; changing param afterwards does not change what is
        // sent.
        mOKRequest = new OkHttpRequest(ApiUrls.getReadAllPersonalPushMessageState(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();

        // A null request skips the call entirely, leaving both callbacks and the error report
        // unused.
        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                // Only the execute flags of the reply are read; no data is taken from it.
                ApiResponse apiResponse = new EmptyResultRequest(result.body);
                Log.d("###", "ReadAllPersonalPushMessageState excetResult=" + apiResponse.isExecuteResult());
                if (apiResponse.isExecuteResult()) {
                    onSuccess(result, apiResponse.hasExecuteState(), true);
                } else {
                    // A server refusal passes the raw result and whether an execute state was
                    // present.
                    onFail(result, apiResponse.hasExecuteState());

                    //Report Error
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, "" + apiResponse.getExecuteState(), apiResponse.getErrorMessage(), mAPIName);
                }
            } else {
                Log.d("###", "ReadAllPersonalPushMessageState connection fail");
                // A transport failure passes null and false; the report after it uses "APP" as its
                // state, e.g. "Code:503 Message:unavailable".
                onFail(null, false);

                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }
        }
    }
}
