/*
 * Registers a family QR code by POSTing a FamilyQrcodeParam and reports the outcome only through
 * the base-class callbacks; it posts no event. The constructor copies both tokens from the param
 * into this class's own fields and builds the request. onRun executes the request, parses the body
 * as an EmptyResponseF and branches on its executed flag. Rejections and HTTP failures are both
 * sent to PhrRequestService with the two tokens and the API label.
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
import com.galvonex.phr.connection.request.feed.param.FamilyQrcodeParam;

import app.api.PhrRequestService;
import app.phr.response.EmptyResponseF;

public class AddFamilysQrCode extends BaseRequestQueue {

    /**
     * Set once in the constructor and read only by the error reports in onRun.
     */
    private String ap_token;
    private String Access_token;

    public AddFamilysQrCode(int key,
                            QueueType type,
                            FamilyQrcodeParam param,
                            String callerName) {

        super(key, type, callerName);

        mAPIName = BaseApplication.getAppContext().getString(R.string.loading_reg_qr_code);
        ap_token = param.getApToken();
        Access_token = param.getAccessToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getAddFamilysQrCodeUrl(), OkHttpRequest.RequestType.POST);
        // The param becomes the JSON body; the request is sent only when onRun runs.
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        // The base-class run step comes before the network call.
        super.onRun();

        if(mOKRequest != null){
            RequestResult result = mOKRequest.execute();

            if(result.isSuccess()){
                // The parsed body carries no payload; only its executed flag, state and error
                // message are used.
                ApiResponse response = new EmptyResponseF(result.body);
                Log.d("AddFamilysQrCode", "ServerAddFamilysQrCode excetResult=" + response.isExecuteResult());

                if (response.isExecuteResult()) {
                    onSuccess(result, response.hasExecuteState(), true);
                }else{
                    // True marks a server-side rejection, as opposed to the false used for
                    // connection failure.
                    onFail(null, true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, response.getExecuteState() + "",response.getErrorMessage(),mAPIName);
                }
            }else{
                Log.d("AddFamilysQrCode", "connection fail");
                onFail(null, false);
                // Example: status 404 with message "Not Found" gives code "APP" and text "Code:404
                // Message:Not Found".
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:"+result.statusCode+" Message:"+result.errorMessage, mAPIName);
            }
        }
    }
}
