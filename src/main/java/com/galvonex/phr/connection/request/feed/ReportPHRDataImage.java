/*
 * Reports image recognition data back to the server and broadcasts whether the report was
 * accepted. The constructor copies only the access token from an IdTypeParam and attaches the
 * param's JSON to a POST request. onRun first runs the base class's onRun, executes the request
 * and parses the reply as a ResultOnlyRequest. On success it posts a ReportPHRDataImageEvent(true)
 * and calls onSuccess. A server refusal posts the event with false, calls onFail and reports the
 * error; a transport failure calls onFail and reports without posting any event.
 */
package com.galvonex.phr.connection.request.feed;

import app.event.ReportPHRDataImageEvent;

import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiResponse;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.IdTypeParam;

import app.phr.response.ResultOnlyRequest;
import app.api.PhrRequestService;

/**
 * 回報圖片辨識資料
 */
public class ReportPHRDataImage extends BaseRequestQueue {

    public ReportPHRDataImage(int id, QueueType queueType, IdTypeParam param, String params) {
        super(id, queueType, params);

        // Localized label used as the API name in error reports.
        mAPIName = BaseApplication.getAppContext().getString(R.string.server_text_notice_report_recognize);
        // Only the access token comes from the param; ap_token keeps whatever value the base class
        // holds when the reports are sent.
        Access_token = param.getAccessToken();

        mOKRequest = new OkHttpRequest(ApiUrls.getReportPhrDataImageUrl(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();

        // A null request means no event, so listeners waiting on ReportPHRDataImageEvent receive
        // nothing.
        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                ApiResponse apiResponse = new ResultOnlyRequest(result.body);
                Log.d("ReportPHRDataImage", "ServerReportPHRDataImage exectResult=" + apiResponse.isExecuteResult());
                if (apiResponse.isExecuteResult()) {
                    // The event carries only the outcome flag and is posted before onSuccess runs.
                    EventBus.getDefault().post(new ReportPHRDataImageEvent(true));

                    onSuccess(result, apiResponse.hasExecuteState(), true);
                } else {
                    EventBus.getDefault().post(new ReportPHRDataImageEvent(false));

                    // A refusal calls onFail with null and true, without the raw result.
                    onFail(null, true);

                    //Report Error
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, "" + apiResponse.getExecuteState(), apiResponse.getErrorMessage(), mAPIName);
                }
            } else {
                Log.d("ReportPHRDataImage", "connection fail");
                // The report after this uses "APP" as its state, e.g. "Code:500 Message:timeout".
                onFail(null, false);

                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }
        }
    }
}
