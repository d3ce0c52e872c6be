/*
 * Queued POST that asks the server to send a one-time code to a mobile number, with a PidParam
 * serialized as JSON as the body. Only ap_token is copied from the param, so Access_token keeps
 * whatever value the base class holds and goes to reportError as it is. onRun parses
 * EmptyResponseC and routes the outcome to onSuccess, onFail and the error report in the same
 * pattern as the other feed requests.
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
import com.galvonex.phr.connection.request.feed.param.PidParam;

import app.api.PhrRequestService;
import app.phr.response.EmptyResponseC;

public class SendMobileOtp extends BaseRequestQueue {

    public SendMobileOtp(int priority, QueueType type, PidParam param, String threadName) {
        super(priority, type, threadName);
        mAPIName = BaseApplication.getAppContext().getString(R.string.send_mobile_otp);
        // No access token is read from PidParam; only the ap token is stored.
        ap_token = param.getApToken();
        // The URL getter here has no "Url" suffix, unlike its sibling getters in ApiUrls.
        mOKRequest = new OkHttpRequest(ApiUrls.getSendMobileOtp(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();
        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                ApiResponse response = new EmptyResponseC(result.body);
                Log.d("SendMobileOtp", "SendMobileOtp excetResult=" + response.isExecuteResult());
                if (response.isExecuteResult()) {
                    onSuccess(result, response.hasExecuteState(), true);
                } else {
                    // The raw result and hasExecuteState go to onFail, so the base class sees the
                    // rejected body.
                    onFail(result, response.hasExecuteState());
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, response.getExecuteState() + "", response.getErrorMessage(), mAPIName);
                }
            } else {
                Log.d("SendMobileOtp", "connection fail");
                onFail(null, false);
                // Transport failures report "APP" with the HTTP code and error text, e.g.
                // "Code:500 Message:..." for a server error.
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }
        }
    }
}
