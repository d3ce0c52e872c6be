/*
 * Sends a multiple-login account bind request to the server and reports the outcome. The
 * constructor copies the tokens and the authentication value out of the MultiLoginParam and builds
 * a POST request whose JSON body is that param. onRun first runs the base class's onRun, then
 * executes the request synchronously and parses the body as a BlankResponseC. When the server
 * confirms, it posts a success MultipleLoginAccountBindEvent carrying the authentication value and
 * calls onSuccess. When the server refuses or the transport fails, it calls onFail and sends an
 * error report; a failure event is posted only in the refusal case.
 */
package com.galvonex.phr.connection.request.feed;

import app.event.MultipleLoginAccountBindEvent;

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
import com.galvonex.phr.connection.request.feed.param.MultiLoginParam;

import app.phr.response.BlankResponseC;
import app.api.PhrRequestService;

/**
 * 多重登入認證
 */
public class MultipleLoginAccountBind extends BaseRequestQueue {

    /**
     * Kept from the param so the success event can hand it back to subscribers; the failure event
     * is built without it.
     */
    private String authentication;

    public MultipleLoginAccountBind(int id, QueueType queueType, MultiLoginParam param, String params) {
        super(id, queueType, params);

        // Localized label for this API, passed as the last argument of every error report this
        // class sends.
        mAPIName = BaseApplication.getAppContext().getString(R.string.server_text_notice_account_bind);
        ap_token = param.getApToken();
        Access_token = param.getAccessToken();
        authentication = param.getAuthentication();

        // The param is serialized once here, and onRun sends whatever body was attached at
        // construction.
        mOKRequest = new OkHttpRequest(ApiUrls.getBindMultipleLoginAccountUrl(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();

        // When mOKRequest is null, nothing is sent, no event is posted and neither onSuccess nor
        // onFail runs.
        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();
            // isSuccess covers only the transport; a reply that arrives may still carry a server
            // refusal, which isExecuteResult checks below.
            if (result.isSuccess()) {
                ApiResponse apiResponse = new BlankResponseC(result.body);
                Log.d("ServerMultipleLoginBind", "ServerMultipleLoginBind excetResult=" + apiResponse.isExecuteResult());
                if (apiResponse.isExecuteResult()) {

                    // Posted before onSuccess, so subscribers receive the event before the queue's
                    // success handling runs.
                    EventBus.getDefault().post(new MultipleLoginAccountBindEvent(true, authentication));

                    onSuccess(result, apiResponse.hasExecuteState(), true);
                } else {

                    EventBus.getDefault().post(new MultipleLoginAccountBindEvent(false));

                    // The raw result goes to onFail together with whether the reply held an
                    // execute state.
                    onFail(result, apiResponse.hasExecuteState());

                    //Report Error
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, "" + apiResponse.getExecuteState(), apiResponse.getErrorMessage(), mAPIName);
                }
            } else {
                Log.d("ServerMultipleLoginBind", "connection fail");
                // With no usable reply, onFail gets null and false, and the report below uses
                // "APP" as its state; for example, status 500 with message "timeout" is formatted
                // as "Code:500 Message:timeout".
                onFail(null, false);

                //Report Error
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }
        }
    }


}
