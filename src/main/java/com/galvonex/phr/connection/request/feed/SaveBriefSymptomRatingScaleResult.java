/*
 * Submits the results of a brief symptom rating scale test to the server. The constructor copies
 * the tokens from a BriefSymptomParam and attaches the param's JSON to a POST request. onRun first
 * runs the base class's onRun, executes the request synchronously and parses the reply as a
 * SimpleResultRequest. A confirmed result goes to onSuccess. A server refusal goes to onFail with
 * the raw result and is reported with the server's state and message; a transport failure goes to
 * onFail with null and is reported under "APP". No events are posted.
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
import com.galvonex.phr.connection.request.feed.param.BriefSymptomParam;

import app.phr.response.SimpleResultRequest;
import app.api.PhrRequestService;

/**
 * 送出簡式症狀量表測驗結果
 */
public class SaveBriefSymptomRatingScaleResult extends BaseRequestQueue {

    public SaveBriefSymptomRatingScaleResult(int id, QueueType queueType, BriefSymptomParam param, String params) {
        super(id, queueType, params);

        // Localized label identifying this API in the error reports.
        mAPIName = BaseApplication.getAppContext().getString(R.string.server_text_notice_save_brief_result);
        ap_token = param.getApToken();
        Access_token = param.getAccessToken();

        // The scale results travel as the param's JSON, serialized once at construction.
        mOKRequest = new OkHttpRequest(ApiUrls.getSaveBriefSymptomRatingScaleResultUrl(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();

        // A null request means nothing is sent and neither callback runs.
        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                // Only the execute flags and the error message of the reply are read.
                ApiResponse apiResponse = new SimpleResultRequest(result.body);
                Log.d("SaveBriefResult", "SaveBriefResult excetResult=" + apiResponse.isExecuteResult());
                if (apiResponse.isExecuteResult()) {
                    onSuccess(result, apiResponse.hasExecuteState(), true);
                } else {
                    // The raw result and its execute-state flag are passed on, unlike the
                    // transport-failure branch.
                    onFail(result, apiResponse.hasExecuteState());

                    //Report Error
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, "" + apiResponse.getExecuteState(), apiResponse.getErrorMessage(), mAPIName);
                }
            } else {
                Log.d("SaveBriefResult", "connection fail");
                // The following report formats the transport details, e.g. status 502 with message
                // "bad gateway" becomes "Code:502 Message:bad gateway".
                onFail(null, false);

                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }
        }
    }
}
