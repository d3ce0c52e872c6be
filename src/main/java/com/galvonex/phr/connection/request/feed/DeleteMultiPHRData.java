/*
 * Deletes several PHR data entries in one POST built from a MultipleFileParam and reports the
 * outcome only through the base-class callbacks. The constructor copies both tokens into this
 * class's fields and prepares the request, and onRun executes it and parses the body as an
 * EmptyResponseL. A true executed flag calls onSuccess. A rejection calls onFail with true, and a
 * connection failure calls onFail with false. Both failures are sent to PhrRequestService with the
 * tokens and the API label.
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
import com.galvonex.phr.connection.request.feed.param.MultipleFileParam;

import app.api.PhrRequestService;
import app.phr.response.EmptyResponseL;

public class DeleteMultiPHRData extends BaseRequestQueue {

    /**
     * Set once from the param and read only by the error reports in onRun.
     */
    private String ap_token;
    private String Access_token;

    public DeleteMultiPHRData(int key,
                              QueueType type,
                              MultipleFileParam param,
                              String callerName) {

        super(key, type, callerName);
        mAPIName = BaseApplication.getAppContext().getString(R.string.loading_multi_phr);
        ap_token = param.getApToken();
        Access_token = param.getAccessToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getDeleteMultiplePhrData(), OkHttpRequest.RequestType.POST);
        // All the file entries travel together in this single JSON body.
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();

        // If no request was built, onRun ends after the base-class step.
        if(mOKRequest != null){
            RequestResult result = mOKRequest.execute();
            if(result.isSuccess()){
                ApiResponse response = new EmptyResponseL(result.body);
                Log.d("DeleteMultiPHRData", "ServerDeleteMultiPHRData excetResult=" + response.isExecuteResult());

                // The body has no payload, so the executed flag alone decides success.
                if (response.isExecuteResult()) {
                    onSuccess(result, response.hasExecuteState(), true);
                }else{
                    // Server rejection: true here, false in the connection branch below.
                    onFail(null, true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, response.getExecuteState() + "",response.getErrorMessage(),mAPIName);
                }
            }else{
                Log.d("DeleteMultiPHRData", "connection fail");
                onFail(null, false);
                // Example: status 504 with message "timeout" is reported as "APP" and "Code:504
                // Message:timeout".
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:"+result.statusCode+" Message:"+result.errorMessage, mAPIName);
            }
        }
    }
}
