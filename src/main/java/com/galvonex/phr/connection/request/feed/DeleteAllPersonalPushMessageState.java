/*
 * Clears the state of all personal push messages with a POST built from a TokenOnlyParam, then
 * reports the result through the base-class callbacks. The constructor keeps both tokens for error
 * reports and prepares the request; onRun executes it and parses the body as an EmptyResponseP.
 * Unlike most of these queued requests, a server rejection passes the raw result and the
 * response's state flag to onFail. A connection failure passes null and false, and both failure
 * kinds are sent to PhrRequestService.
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
import com.galvonex.phr.connection.request.feed.param.TokenOnlyParam;

import app.api.PhrRequestService;
import app.phr.response.EmptyResponseP;

public class DeleteAllPersonalPushMessageState extends BaseRequestQueue {


    public DeleteAllPersonalPushMessageState(int key,
                                    QueueType type,
                                    TokenOnlyParam param,
                                    String callerName) {

        super(key, type, callerName);

        // The resource label is the API name in each error report.
        mAPIName = BaseApplication.getAppContext().getString(R.string.loading_clear_message);
        ap_token = param.getApToken();
        Access_token = param.getAccessToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getDeletePersonalPushMessageState(), OkHttpRequest.RequestType.POST);
        // Serialized once here and sent when onRun executes the request.
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();

        // If no request was built, onRun ends without a callback.
        if(mOKRequest != null){
            RequestResult result = mOKRequest.execute();
            if(result.isSuccess()){
                ApiResponse response = new EmptyResponseP(result.body);
                Log.d("###", "DeleteAllPersonalPushMessageState excetResult=" + response.isExecuteResult());

                // An empty-bodied response whose executed flag alone decides the branch.
                if (response.isExecuteResult()) {
                    onSuccess(result, response.hasExecuteState(), true);
                }else{
                    // The HTTP result and the state flag are passed on, so the failure callback
                    // gets the full response instead of null.
                    onFail(result, response.hasExecuteState());
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, response.getExecuteState() + "",response.getErrorMessage(),mAPIName);
                }
            }else{
                Log.d("###", "DeleteAllPersonalPushMessageState connection fail");
                onFail(null, false);
                // Example: status 500 with message "error" is reported as "APP" and "Code:500
                // Message:error".
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:"+result.statusCode+" Message:"+result.errorMessage, mAPIName);
            }
        }
    }
}
