/*
 * Logs one user event on the server through a queued POST built from the EventParam2 JSON. The
 * reply is parsed as an EmptyResponseL. Success needs both a transport success and a true execute
 * result from the server. Both kinds of failure are reported through PhrRequestService, with
 * different codes.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiResponse;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.EventParam2;

import app.api.PhrRequestService;
import app.phr.response.EmptyResponseL;

/**
 * Queued request that logs an event (e.g. the last steps sync) for the user on the server. It
 * changes no local data.
 */
public class EventLogApp extends BaseRequestQueue {

    public EventLogApp(int priority, QueueType type, EventParam2 param, String singleId) {
        super(priority, type, singleId);
        mAPIName = "EventLogApp";
        // These tokens are copied only so they can be included in the error reports in onRun.
        ap_token = param.getApToken();
        Access_token = param.getAccessToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getEventLogUrl(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();

        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                ApiResponse response = new EmptyResponseL(result.body);
                Log.d("EventLogApp", "ServerEventLogApp excetResult=" + response.isExecuteResult());
                if (response.isExecuteResult()) {
                    // hasExecuteState() is passed as the second argument, so that value reflects
                    // what the server sent rather than a fixed true.
                    onSuccess(result, response.hasExecuteState(), true);
                } else {
                    onFail(null, true);
                    // The server's execute state, turned into a string, is used as the error code;
                    // transport failures use "APP" instead.
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, response.getExecuteState() + "", response.getErrorMessage(), mAPIName);
                }
            } else {
                Log.d("EventLogApp", "connection fail");
                onFail(null, false);
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }
        }
    }
}
