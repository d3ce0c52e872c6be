/*
 * Requests the user's photo using an auth token parameter. When the server accepts, onRun passes
 * the response's Base64 photo string to HealthSettings through setPatientKey and then calls
 * onSuccess. If the server rejects the request, onRun calls onFail with true and reports the
 * server's state and message. If the transport fails, it calls onFail with false and reports under
 * the code "APP".
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.AuthTokenParam;

import app.api.PhrRequestService;
import app.phr.response.PhotoResponse;
import app.session2.HealthSettings;

public class GetPersonalPhoto extends BaseRequestQueue {
    /**
     * These private fields are filled in by the constructor, and the error reports in onRun read
     * them.
     */
    private String ap_token;
    private String Access_token;

    public GetPersonalPhoto(int id, QueueType type, AuthTokenParam authTokenParam, String name) {
        super(id, type, name);
        mAPIName = BaseApplication.getAppContext().getString(R.string.get_personal_photo);
        ap_token = authTokenParam.getApToken();
        Access_token = authTokenParam.getAccessToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getGetPersonalPhotoUrl(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(authTokenParam.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();
        if (mOKRequest != null) {
            RequestResult mRequestResult = mOKRequest.execute();
            if (mRequestResult.isSuccess()) {
                PhotoResponse res = new PhotoResponse(mRequestResult.body);
                Log.d("GetPersonalPhoto", "ServerGetPersonalPhoto excetResult=" + res.isExecuteResult());

                if (res.isExecuteResult()) {
                    // The value is written before onSuccess, so the queue's success handling sees
                    // the updated setting.
                    HealthSettings.getInstance().setPatientKey(res.getPhotoBase64());

                    onSuccess(mRequestResult, res.hasExecuteState(), true);
                } else {
                    onFail(null, true);
                    // The server's numeric execute state is turned into a string to serve as the
                    // error code.
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, res.getExecuteState() + "", res.getErrorMessage(), mAPIName);
                }
            } else {
                Log.d("GetPersonalPhoto", "connection fail");
                onFail(null, false);
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + mRequestResult.statusCode + " Message:" + mRequestResult.errorMessage, mAPIName);
            }
        }
    }
}
