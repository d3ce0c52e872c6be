/*
 * Uploads data from a personal Bluetooth device to the server through the request queue. The
 * UploadPersonalBTDeviceDataParam constructor prepares a POST with the tokens and the JSON body.
 * onRun executes it synchronously, reads the reply through ClearMqttNotificationResponse, and
 * routes the result to onSuccess or onFail. Only the first constructor yields a usable instance.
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
import com.galvonex.phr.connection.request.feed.param.UploadPersonalBTDeviceDataParam;
import com.galvonex.phr.connection.request.feed.param.BaseAccountParam;

import app.phr.response.ClearMqttNotificationResponse;

public class UploadPersonalBTDeviceData extends BaseRequestQueue {

    public UploadPersonalBTDeviceData(int mId, QueueType mQueueType, UploadPersonalBTDeviceDataParam param, String tag) {
        super(mId, mQueueType, tag);
        // Both constructors set the same API name, and it appears in every error report.
        mAPIName = BaseApplication.getAppContext().getString(R.string.api_app_uploadPersonalBTDeviceData);
        ap_token = param.getApToken();
        Access_token = param.getAccessToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getUploadPersonalDeviceData(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }

    public UploadPersonalBTDeviceData(int mId, QueueType mQueueType, BaseAccountParam param, String tag) {
        super(mId, mQueueType, tag);
        mAPIName = BaseApplication.getAppContext().getString(R.string.api_app_uploadPersonalBTDeviceData);
        // This overload always fails; no request is built for it
        throw new NullPointerException();
    }

    @Override
    public void onRun() {
        super.onRun();
        // When no request was built, the whole run is skipped, including the error report.
        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                // The reply is parsed with this type only to read its execute result, state and
                // error message.
                ClearMqttNotificationResponse response = new ClearMqttNotificationResponse(result.body);
                Log.d("UploadBTDeviceData", "ServerUploadPersonalBTDeviceData excetResult=" + response.isExecuteResult());
                if (response.isExecuteResult()) {
                    // The parsed response is not passed on. Listeners receive the RequestResult.
                    onSuccess(result, response.hasExecuteState(), true);
                } else {
                    // The flag is true because the server answered but refused. The
                    // connection-failure branch below passes false.
                    onFail(null, true);

                    // --- Error report ---------------------------------------------
                    PhrRequestService.getInstance().reportError(ap_token, Access_token,
                            response.getExecuteState() + "", response.getErrorMessage(), mAPIName);
                    // --------------------------------------------------------------
                }
            } else {
                Log.d("UploadBTDeviceData", "connection fail");
                onFail(null, false);

                // --- Error report ---------------------------------------------
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP",
                        "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
                // --------------------------------------------------------------
            }
        }
    }
}
