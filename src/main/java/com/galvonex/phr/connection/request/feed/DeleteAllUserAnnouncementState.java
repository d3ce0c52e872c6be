/*
 * Clears the state of all user announcements with a POST built from a LoginTokenParam. The
 * constructor takes both tokens for error reports and builds the request, and onRun executes it
 * and parses the body as an EmptyResponseJ. A true executed flag calls onSuccess. A rejection
 * passes the raw result and the response's state flag to onFail, and a connection failure passes
 * null and false. Both failures go to PhrRequestService with the tokens and the API label.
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
import com.galvonex.phr.connection.request.feed.param.LoginTokenParam;

import app.api.PhrRequestService;
import app.phr.response.EmptyResponseJ;

public class DeleteAllUserAnnouncementState extends BaseRequestQueue {

    public DeleteAllUserAnnouncementState(int key,
                                          QueueType type,
                                          LoginTokenParam param,
                                          String callerName) {

        super(key, type, callerName);

        // The resource label names this call in each error report.
        mAPIName = BaseApplication.getAppContext().getString(R.string.loading_clear_announcement);
        ap_token = param.getApToken();
        Access_token = param.getAccessToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getDeleteAllUserAnnouncementState(), OkHttpRequest.RequestType.POST);
        // The JSON body comes from the param and is sent only when onRun executes the request.
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();

        // If no request was built, no callback or report happens.
        if(mOKRequest != null){
            RequestResult result = mOKRequest.execute();
            if(result.isSuccess()){
                ApiResponse response = new EmptyResponseJ(result.body);
                Log.d("###", "DeleteAllUserAnnouncementState excetResult=" + response.isExecuteResult());

                // The executed flag alone decides the outcome; the response has no payload.
                if (response.isExecuteResult()) {
                    onSuccess(result, response.hasExecuteState(), true);
                }else{
                    // The HTTP result and the state flag go to onFail instead of null, unlike the
                    // connection-failure branch.
                    onFail(result, response.hasExecuteState());
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, response.getExecuteState() + "",response.getErrorMessage(),mAPIName);
                }
            }else{
                Log.d("###", "DeleteAllUserAnnouncementState connection fail");
                onFail(null, false);
                // Example: status 502 with message "bad gateway" gives "APP" and "Code:502
                // Message:bad gateway".
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:"+result.statusCode+" Message:"+result.errorMessage, mAPIName);
            }
        }
    }
}
