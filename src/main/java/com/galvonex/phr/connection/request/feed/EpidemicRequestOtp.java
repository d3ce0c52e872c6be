/*
 * Requests an SMS one-time code with a GET whose path includes the phone number. No body is sent,
 * and any transport success counts as success without reading the reply.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;

import app.api.PhrRequestService;

/**
 * Asks the epidemic service to send a one-time code by SMS to the phone number in the path.
 */
public class EpidemicRequestOtp extends BaseRequestQueue {

    public EpidemicRequestOtp(int priority, QueueType type, String phone, String singleId) {
        super(priority, type, singleId);
        mAPIName = "EpidemicRequestOtp";
        // String.format puts the phone into the URL as given, without URL encoding. For example, a
        // format ending in "/%s" and the phone "0912" give an address ending in "/0912".
        mOKRequest = new OkHttpRequest(String.format(ApiUrls.otpRequestFormat(), phone), OkHttpRequest.RequestType.GET);
    }

    @Override
    public void onRun() {
        super.onRun();

        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                // The reply body is not checked; whether the SMS was sent has to be confirmed by
                // the later EpidemicConfirmOtp step.
                onSuccess(result, true, true);
            } else {
                Log.d("EpidemicRequestOtp", "connection fail");
                onFail(null, false);
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }
        }
    }
}
