/*
 * Sends a request that removes a multiple-login account binding and reports the outcome. The
 * constructor takes the tokens and the authentication value from an AuthParam and attaches the
 * param's JSON to a POST request. onRun first runs the base class's onRun, then executes the
 * request synchronously and reads the body as an AckOnlyRequest. When the server confirms, it
 * posts a success MultipleLoginAccountUnbindEvent carrying the authentication value, then calls
 * onSuccess. When the server refuses, it posts a failure event, calls onFail and reports the
 * error; a transport failure skips the event but still calls onFail and reports.
 */
package com.galvonex.phr.connection.request.feed;

import app.event.MultipleLoginAccountUnbindEvent;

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
import com.galvonex.phr.connection.request.feed.param.AuthParam;

import app.phr.response.AckOnlyRequest;
import app.api.PhrRequestService;

/**
 * 解除多重登入認證
 */
public class MultipleLoginAccountUnbind extends BaseRequestQueue {

    /**
     * Echoed back only in the success event, so subscribers can tell which authentication was
     * unbound.
     */
    private String authentication;

    public MultipleLoginAccountUnbind(int id, QueueType queueType, AuthParam param, String params) {
        super(id, queueType, params);

        // Localized API label; it is the last argument of both error reports below.
        mAPIName = BaseApplication.getAppContext().getString(R.string.server_text_notice_account_unbind);
        ap_token = param.getApToken();
        Access_token = param.getAccessToken();
        authentication = param.getAuthentication();

        mOKRequest = new OkHttpRequest(ApiUrls.getUnbindMultipleLoginAccountUrl(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();

        // A null request makes onRun a silent no-op: no event, no callback and no report.
        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                // Parsed only after a transport success, so result.body is expected to hold a
                // server reply here.
                ApiResponse apiResponse = new AckOnlyRequest(result.body);
                Log.d("MultipleLoginUnbind", "ServerMultipleLoginUnbind excetResult=" + apiResponse.isExecuteResult());
                if (apiResponse.isExecuteResult()) {

                    // The event goes out before onSuccess, so listeners react before the queue's
                    // own success handling.
                    EventBus.getDefault().post(new MultipleLoginAccountUnbindEvent(true, authentication));

                    onSuccess(result, apiResponse.hasExecuteState(), true);
                } else {
                    EventBus.getDefault().post(new MultipleLoginAccountUnbindEvent(false));

                    // Unlike the transport-failure branch, the raw result is passed on with its
                    // execute-state flag.
                    onFail(result, apiResponse.hasExecuteState());

                    //Report Error
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, "" + apiResponse.getExecuteState(), apiResponse.getErrorMessage(), mAPIName);
                }
            } else {
                Log.d("MultipleLoginUnbind", "connection fail");
                // The report below formats the transport details; for example, status 404 with
                // message "not found" becomes "Code:404 Message:not found", with "APP" as the
                // state.
                onFail(null, false);

                //Report Error
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }
        }
    }

}
