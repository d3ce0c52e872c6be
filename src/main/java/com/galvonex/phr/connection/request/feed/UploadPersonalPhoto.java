/*
 * Uploads the user's photo, already Base64 encoded, and stores that same encoded string in
 * HealthSettings once the server confirms it. The constructor keeps the photo string alongside the
 * tokens and builds the POST request. onRun executes the request synchronously and parses the
 * reply as ClearAllMqttNotificationsResponse. On a true execute result it stores the photo and
 * then calls onSuccess. Rejections and connection failures call onFail and send an error report
 * with the API name.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import app.api.PhrRequestService;
import app.session2.HealthSettings;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.PhotoUploadParam;

import app.phr.response.ClearAllMqttNotificationsResponse;

public class UploadPersonalPhoto extends BaseRequestQueue {
    private String ap_token, Access_token, myPhoto;

    public UploadPersonalPhoto(int mId, QueueType mQueueType, PhotoUploadParam param, String tag) {
        super(mId, mQueueType, tag);
        mAPIName = BaseApplication.getAppContext().getString(R.string.api_app_uploadPersonalPhoto);
        ap_token = param.getApToken();
        Access_token = param.getAccessToken();
        // The photo string is kept apart from the serialized JSON because the local save on
        // success needs it as a plain string.
        myPhoto = param.getBase64Photo();
        mOKRequest = new OkHttpRequest(ApiUrls.getUploadPersonalPhotoUrl(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();
        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                ClearAllMqttNotificationsResponse response = new ClearAllMqttNotificationsResponse(result.body);
                Log.d("UploadPersonalPhoto", "ServerUploadPersonalPhoto excetResult=" + response.isExecuteResult());

                if (response.isExecuteResult()) {
                    /* --- it will be store in local when result is true ---- */
                    HealthSettings.getInstance().setPatientKey(myPhoto);
                    // The photo is saved before onSuccess, so the stored value is already updated
                    // when success is reported.
                    onSuccess(result,response.hasExecuteState(),true);
                } else {
                    // Nothing is saved on a rejection, so the previously stored value remains.
                    onFail(null,true);

                    // --- Error report ---------------------------------------------
                    PhrRequestService.getInstance().reportError(ap_token, Access_token,
                            response.getExecuteState() + "", response.getErrorMessage(), mAPIName);
                    // --------------------------------------------------------------
                }
            } else {
                Log.d("UploadPersonalPhoto", "connection fail");
                // A connection failure also leaves local state untouched.
                onFail(null,false);

                // --- Error report ---------------------------------------------
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP",
                        "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
                // --------------------------------------------------------------
            }
        }
    }
}
