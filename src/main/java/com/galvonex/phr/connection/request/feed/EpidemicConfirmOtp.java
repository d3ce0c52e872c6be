/*
 * Confirms the SMS one-time code by POSTing the OtpParam JSON. The reply is parsed as a
 * UserTokenRequest. Only a non-empty uuid counts as confirmation: the utoken and uuid are then
 * stored in PreferenceManager before onSuccess runs. Otherwise the job fails.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.OtpParam;
import com.galvonex.phr.manager.PreferenceManager;

import app.api.PhrRequestService;
import app.phr.response.UserTokenRequest;

/**
 * Confirms the SMS code with the epidemic service. A confirmed phone comes back with the user's
 * uuid and utoken, saved like RegisterCtapiUser saves them.
 */
public class EpidemicConfirmOtp extends BaseRequestQueue {

    public EpidemicConfirmOtp(int priority, QueueType type, OtpParam param, String singleId) {
        super(priority, type, singleId);
        // The constructor sets no ap_token or Access_token, so reportError below sends whatever
        // values the base queue object holds.
        mAPIName = "EpidemicConfirmOtp";
        mOKRequest = new OkHttpRequest(ApiUrls.otpConfirmUrl(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();

        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                UserTokenRequest response = new UserTokenRequest(result.body);
                // Only the uuid is checked; the utoken is stored as returned, even if it is null
                // or empty.
                if (response.getUuid() != null && response.getUuid().length() > 0) {
                    // Both values are saved before onSuccess, so code reacting to the success
                    // event can already read them from PreferenceManager.
                    PreferenceManager.getInstance().setEpidemicUtoken(response.getUtoken());
                    PreferenceManager.getInstance().setEpidemicUuid(response.getUuid());
                    onSuccess(result, true, true);
                } else {
                    // This path calls no reportError, unlike the transport failure below.
                    onFail(null, true);
                }
            } else {
                Log.d("EpidemicConfirmOtp", "connection fail");
                onFail(null, false);
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }
        }
    }
}
