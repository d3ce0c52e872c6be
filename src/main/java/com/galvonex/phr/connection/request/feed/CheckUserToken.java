/*
 * Asks the server whether the access token in an AccessTokenParam is still accepted. The answer is
 * reported only through onSuccess or onFail. The constructor stores the access token for error
 * reports and builds a POST request with the param as JSON. onRun executes it and parses the body
 * as an EmptyResponseI. A true executed flag means success, a false flag counts as a rejection,
 * and an HTTP failure counts as a connection failure; both failure kinds are reported to
 * PhrRequestService.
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
import com.galvonex.phr.connection.request.feed.param.AccessTokenParam;

import app.api.PhrRequestService;
import app.phr.response.EmptyResponseI;

public class CheckUserToken extends BaseRequestQueue {

    public CheckUserToken(int key,
                          QueueType type,
                          AccessTokenParam param,
                          String callerName) {

        super(key, type, callerName);

        // The resource label names this call in the error reports.
        mAPIName = BaseApplication.getAppContext().getString(R.string.loading_check_token);
        Access_token = param.getAccessToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getCheckUserTokenUrl(), OkHttpRequest.RequestType.POST);
        // The param is serialized here; the request is sent only from onRun.
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();

        // Without a built request, neither callback is called.
        if(mOKRequest != null){
            RequestResult result = mOKRequest.execute();

            if(result.isSuccess()){
                ApiResponse response = new EmptyResponseI(result.body);
                Log.d("CheckUserToken", "ServerCheckUserToken exectResult=" + response.isExecuteResult());

                // The body carries no payload, so the executed flag alone decides success.
                if (response.isExecuteResult()) {
                    onSuccess(result, response.hasExecuteState(), true);
                }else{
                    // True signals that the server answered and rejected the token.
                    onFail(null, true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, response.getExecuteState() + "",response.getErrorMessage(),mAPIName);
                }
            }else{
                Log.d("CheckUserToken", "connection fail");
                onFail(null, false);
                // Example: status 408 with message "timeout" becomes code "APP" and "Code:408
                // Message:timeout".
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:"+result.statusCode+" Message:"+result.errorMessage, mAPIName);
            }
        }
    }
}
