/*
 * Fetches the rapid-test symptom labels with a GET. On transport success the body is parsed into a
 * StringListResponse, which becomes the event data. Any transport failure fails the job and is
 * reported.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;

import app.api.PhrRequestService;
import app.phr.response.StringListResponse;

/**
 * Reads the rapid-test symptom labels; the event's data is the StringListResponse.
 */
public class EpidemicTestLabels extends BaseRequestQueue {

    public EpidemicTestLabels(int priority, QueueType type, String singleId) {
        super(priority, type, singleId);
        mAPIName = "EpidemicTestLabels";
        mOKRequest = new OkHttpRequest(ApiUrls.getTestReportLabelsUrl(), OkHttpRequest.RequestType.GET);
    }

    @Override
    public void onRun() {
        super.onRun();

        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                // Parsing happens here on the queue's run, so listeners get a parsed list instead
                // of the raw RequestResult.
                onSuccess(new StringListResponse(result.body), true, true);
            } else {
                Log.d("EpidemicTestLabels", "connection fail");
                // No reply is parsed on failure, so listeners get null data.
                onFail(null, false);
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }
        }
    }
}
