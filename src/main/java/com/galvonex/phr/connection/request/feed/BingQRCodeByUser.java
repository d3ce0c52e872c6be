/*
 * Binds a QR code to the user by POSTing a QrCodeParam. Success and failure are reported only
 * through the base-class callbacks and PhrRequestService. The constructor takes both tokens from
 * the param and builds the request, and onRun executes it, parses the body as an EmptyResponseH
 * and branches on its executed flag. A rejected bind and a failed connection are told apart by the
 * second argument of onFail and by the code sent in the error report.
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
import com.galvonex.phr.connection.request.feed.param.QrCodeParam;

import app.api.PhrRequestService;
import app.phr.response.EmptyResponseH;

public class BingQRCodeByUser extends BaseRequestQueue {

    public BingQRCodeByUser(int key,
                            QueueType type,
                            QrCodeParam param,
                            String callerName) {

        super(key, type, callerName);

        // The resource label is passed as the API name in each error report below.
        mAPIName = BaseApplication.getAppContext().getString(R.string.loading_reg_qr_code_by_user);
        ap_token = param.getApToken();
        Access_token = param.getAccessToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getBindQrCodeByUserUrl(), OkHttpRequest.RequestType.POST);
        // The JSON body is built from the param now and sent later in onRun.
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();

        // If no request was built, onRun does nothing past the base-class step.
        if(mOKRequest != null){
            RequestResult result = mOKRequest.execute();

            if (result.isSuccess()) {
                ApiResponse response = new EmptyResponseH(result.body);

                // Logs the raw execute state rather than the boolean flag, which helps when a
                // rejection needs its server code.
                Log.d("BingQRCodeByUser", "BingQRCodeByUser exectureState = " + response.getExecuteState());

                if (response.isExecuteResult()) {
                    onSuccess(result, response.hasExecuteState(), true);
                } else {
                    Log.d("BingQRCodeByUser", "bing QRCode fail");
                    // True here means the server answered but refused the bind.
                    onFail(null, true);
                    // The server's execute state is turned into a string and sent as the error
                    // code, together with the server's message.
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, response.getExecuteState() + "",response.getErrorMessage(),mAPIName);
                }

            } else {
                Log.d("BingQRCodeByUser", "connection fail");
                onFail(null, false);
                // Example: status 401 with message "Unauthorized" is reported as code "APP", text
                // "Code:401 Message:Unauthorized".
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }

        }
    }
}
