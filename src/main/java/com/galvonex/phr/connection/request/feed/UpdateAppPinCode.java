/*
 * Submits a PIN code change to the server as a queued POST request. The constructor copies the
 * tokens from ChangePinCodeParam and sets the JSON body. onRun executes the request synchronously,
 * reads the body as a StatusOnlyRequest, and calls onSuccess only when its execute result is true.
 * Any other outcome calls onFail and sends an error report. A rejected change reports the server's
 * state and message, and a failed connection reports the HTTP status and error text.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import app.api.PhrRequestService;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.ChangePinCodeParam;

import app.phr.response.StatusOnlyRequest;

public class UpdateAppPinCode extends BaseRequestQueue {

    public UpdateAppPinCode(int mId, QueueType mQueueType, ChangePinCodeParam param, String tag) {
        super(mId, mQueueType, tag);
        mAPIName = BaseApplication.getAppContext().getString(R.string.api_app_updatePinCode);
        ap_token = param.getApToken();
        Access_token = param.getAccessToken();
        // The request is built here, so it exists before the queue calls onRun. onRun skips
        // everything if the request is null.
        mOKRequest = new OkHttpRequest(ApiUrls.getModPinCode(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();
        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                // Only the execute result, state and error message of the parsed body are used.
                StatusOnlyRequest response = new StatusOnlyRequest(result.body);
                Log.d("UpdateAppPinCode", "ServerUpdatePinCode exectResult=" + response.isExecuteResult());
                if (response.isExecuteResult()) {
                    onSuccess(result, response.hasExecuteState(), true);
                } else {
                    // A rejected change gives no result to listeners. The flag true marks that the
                    // server did respond.
                    onFail(null, true);

                    // --- Error report ---------------------------------------------
                    PhrRequestService.getInstance().reportError(ap_token, Access_token,
                            response.getExecuteState() + "", response.getErrorMessage(), mAPIName);
                    // --------------------------------------------------------------
                }
            } else {
                Log.d("UpdateAppPinCode", "connection fail");
                onFail(null, false);

                // --- Error report ---------------------------------------------
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP",
                        "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
                // --------------------------------------------------------------
            }
        }
    }
}
