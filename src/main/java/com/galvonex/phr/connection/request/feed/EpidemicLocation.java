/*
 * Uploads the last location fix as a POST carrying the LocationParam JSON. Success is decided by
 * the transport result alone, because the reply body is never parsed.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.LocationParam;

import app.api.PhrRequestService;

/**
 * Sends the user's last location fix to the epidemic service.
 */
public class EpidemicLocation extends BaseRequestQueue {

    public EpidemicLocation(int priority, QueueType type, LocationParam param, String singleId) {
        super(priority, type, singleId);
        mAPIName = "EpidemicLocation";
        mOKRequest = new OkHttpRequest(ApiUrls.ctapiLocationUrl(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();

        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                // The raw RequestResult is passed on as the event data, since nothing in the reply
                // is read here.
                onSuccess(result, true, true);
            } else {
                Log.d("EpidemicLocation", "connection fail");
                // false marks a transport failure. The error is reported under "APP" with the
                // status code and message.
                onFail(null, false);
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }
        }
    }
}
