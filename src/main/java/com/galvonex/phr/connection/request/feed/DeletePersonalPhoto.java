/*
 * Deletes the user's personal photo on the server with a POST built from a SessionParam. The
 * constructor copies both tokens into this class's fields for error reports and builds the
 * request. onRun executes it and parses the body as an EmptyResponseM, whose executed flag decides
 * between onSuccess and onFail. No event is posted and no local data is changed on any path. A
 * server rejection and a failed HTTP call are both reported to PhrRequestService, with different
 * error codes.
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
import com.galvonex.phr.connection.request.feed.param.SessionParam;

import app.api.PhrRequestService;
import app.phr.response.EmptyResponseM;

public class DeletePersonalPhoto extends BaseRequestQueue {


    /**
     * Filled in the constructor and used only by the error reports.
     */
    private String ap_token;
    private String Access_token;

    public DeletePersonalPhoto(int key,
                               QueueType type,
                               SessionParam param,
                               String callerName) {

        super(key, type, callerName);

        mAPIName = BaseApplication.getAppContext().getString(R.string.loading_del_photo);
        ap_token = param.getApToken();
        Access_token = param.getAccessToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getDeletePersonalPhotoUrl(), OkHttpRequest.RequestType.POST);
        // The session param is the JSON body; it is sent when onRun executes the request.
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();

        // If no request was built, neither callback is called.
        if(mOKRequest != null){
            RequestResult result = mOKRequest.execute();
            if(result.isSuccess()){
                ApiResponse response = new EmptyResponseM(result.body);
                Log.d("DeletePersonalPhoto", "ServerDeletePersonalPhoto excetResult=" + response.isExecuteResult());

                // The executed flag alone decides the outcome; the body carries no photo data.
                if (response.isExecuteResult()) {
                    onSuccess(result, response.hasExecuteState(), true);
                }else{
                    // True marks a server-side refusal, as opposed to the false used for
                    // connection failure.
                    onFail(null, true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, response.getExecuteState() + "",response.getErrorMessage(),mAPIName);
                }
            }else{
                Log.d("DeletePersonalPhoto", "connection fail");
                onFail(null, false);
                // Example: status 500 with message "error" gives "APP" and "Code:500
                // Message:error".
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:"+result.statusCode+" Message:"+result.errorMessage, mAPIName);
            }
        }
    }
}
