/*
 * Looks up a user's epidemic profile with a GET whose path contains the uuid. On transport success
 * the body is parsed into a UserProfile, which becomes the event data. On failure the job fails
 * and the error is reported.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;

import app.api.PhrRequestService;
import app.phr.response.UserProfile;

/**
 * Reads the epidemic service's profile of a user by uuid; the event's data is the UserProfile.
 */
public class EpidemicUserQuery extends BaseRequestQueue {

    public EpidemicUserQuery(int priority, QueueType type, String uuid, String singleId) {
        super(priority, type, singleId);
        mAPIName = "EpidemicUserQuery";
        // The uuid is formatted into the path as given, so a null uuid becomes the text "null" in
        // the address.
        mOKRequest = new OkHttpRequest(String.format(ApiUrls.getUserQueryFormat(), uuid), OkHttpRequest.RequestType.GET);
    }

    @Override
    public void onRun() {
        super.onRun();

        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                // No field of the parsed profile is checked; any transport success is reported as
                // success.
                onSuccess(new UserProfile(result.body), true, true);
            } else {
                Log.d("EpidemicUserQuery", "connection fail");
                onFail(null, false);
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }
        }
    }
}
