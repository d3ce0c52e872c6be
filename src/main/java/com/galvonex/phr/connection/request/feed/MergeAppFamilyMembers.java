/*
 * Sends a BindParam as JSON to the family-member merge endpoint as a queued job. It signals the
 * outcome through the base-class callbacks with plain booleans instead of the RequestResult. No
 * local data is written: an accepted reply only triggers onSuccess, while a rejected reply or a
 * connection failure triggers onFail and an error report.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiResponse;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.BindParam;

import app.api.PhrRequestService;
import app.phr.response.EmptyResponseT;

public class MergeAppFamilyMembers extends BaseRequestQueue {

    public MergeAppFamilyMembers(int priority, QueueType type, BindParam param, String tag) {
        super(priority, type, tag);
        mAPIName = BaseApplication.getAppContext().getString(2131886190);

        // param
        ap_token = param.getApToken();
        Access_token = param.getAccessToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getMergeChtFamilyMembersUrl(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();

        // With no request object the run ends silently, firing no callback.
        if (mOKRequest != null) {
            // Execute query
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                // EmptyResponseT is read only through the ApiResponse view, for its result flag,
                // state and error message.
                ApiResponse response = new EmptyResponseT(result.body);
                Log.d("MergeAppFamilyMembers", "ServerMergeFamilyMembers exectResult=" + response.isExecuteResult());
                if (response.isExecuteResult()) {
                    // The success payload is the execute result itself, which is always true on
                    // this branch.
                    onSuccess(response.isExecuteResult(), response.hasExecuteState(), true);
                } else {
                    // Both failure paths pass false as the payload. The second argument is true
                    // for a server rejection and false for a connection failure.
                    onFail(false, true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, response.getExecuteState() + "", response.getErrorMessage(), mAPIName);
                }
            } else {
                Log.d("MergeAppFamilyMembers", "connection fail");
                onFail(false, false);
                // The reported code here is "APP", with a message such as "Code:503
                // Message:Service Unavailable".
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }

        }
    }
}
