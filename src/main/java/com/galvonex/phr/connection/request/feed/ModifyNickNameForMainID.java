/*
 * Sends a FamilyMemberParam as JSON, as a queued job, to the endpoint that changes a nickname for
 * the main id. The outcome is reported only through the base-class callbacks, with no local store
 * update. onRun executes the request built in the constructor, parses an EmptyResponseR and calls
 * either onSuccess with the RequestResult or onFail followed by an error report.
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
import com.galvonex.phr.connection.request.feed.param.FamilyMemberParam;

import app.api.PhrRequestService;
import app.phr.response.EmptyResponseR;

public class ModifyNickNameForMainID extends BaseRequestQueue {

    public ModifyNickNameForMainID(int priority, QueueType type, FamilyMemberParam param, String tag) {
        super(priority, type, tag);
        mAPIName = BaseApplication.getAppContext().getString(2131886195);

        // param
        ap_token = param.getApToken();
        Access_token = param.getAccessToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getModifyNickNameForMainIDUrl(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();

        // A null request object means no request, no callback and no report.
        if (mOKRequest != null) {
            // Execute query
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                ApiResponse response = new EmptyResponseR(result.body);
                Log.d("ModifyNickNameForMainID", "ServerModifyNickNameForMainID excetResult=" + response.isExecuteResult());
                if (response.isExecuteResult()) {
                    // The raw RequestResult goes to onSuccess with the response's execute-state
                    // flag.
                    onSuccess(result, response.hasExecuteState(), true);

                } else {
                    // A rejection fails with null and true and is reported with the execute state
                    // as text, so state 7 gives "7".
                    onFail(null, true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, response.getExecuteState() + "", response.getErrorMessage(), mAPIName);
                }

            } else {
                Log.d("ModifyNickNameForMainID", "connection fail");
                onFail(null, false);
                // A connection failure passes false and reports the code "APP", for example
                // "Code:408 Message:Request Timeout".
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }

        }
    }
}
