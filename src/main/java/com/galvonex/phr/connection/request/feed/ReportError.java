/*
 * Sends an error report to the server. The constructor keeps the report's JSON and attaches it as
 * the body of a POST request. onRun first runs the base class's onRun, executes the request and
 * parses the reply as a PlainStatusRequest. A confirmed result goes to onSuccess. Both a server
 * refusal and a transport failure call onFail with the stored JSON and false, and neither sends a
 * further error report.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiResponse;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.ErrorReportParam;

import app.phr.response.PlainStatusRequest;

/**
 * Sets no API name or tokens; the only state it adds is the serialized report.
 */
public class ReportError extends BaseRequestQueue {

    /**
     * Holds the report body so that onFail can receive it; the constructor overwrites the empty
     * initial value.
     */
    private String jsonParam = "";

    public ReportError(int id, QueueType queueType, ErrorReportParam param, String params) {
        super(id, queueType, params);

        jsonParam = param.toJson();
        mOKRequest = new OkHttpRequest(ApiUrls.getReportErrorUrl(), OkHttpRequest.RequestType.POST);
        // The param is serialized a second time here; the body and jsonParam both come from
        // param.toJson().
        mOKRequest.addJsonString(param.toJson());
    }


    @Override
    public void onRun() {
        super.onRun();

        // With no request object, the report is neither sent nor passed to onFail.
        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                ApiResponse apiResponse = new PlainStatusRequest(result.body);
                Log.d("ReportError", "ServerReportError excetResult=" + apiResponse.isExecuteResult());
                if (apiResponse.isExecuteResult()) {
                    onSuccess(result, apiResponse.hasExecuteState(), true);
                } else {
                    // A server refusal is handled exactly like a transport failure: onFail gets
                    // the report JSON and false.
                    onFail(jsonParam, false);
                }
            } else {
                Log.d("ReportError", "connection fail");
                onFail(jsonParam, false);
            }
        }
    }
}
