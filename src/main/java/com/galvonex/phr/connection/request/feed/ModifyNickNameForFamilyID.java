/*
 * Sends a FamilyNickNameParam as JSON, as a queued job, to the endpoint that changes a nickname
 * for a family id. The outcome is reported only through the base-class callbacks, and nothing is
 * stored locally. onRun executes the request built in the constructor, parses an EmptyResponseQ
 * and calls either onSuccess with the RequestResult or onFail plus an error report.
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
import com.galvonex.phr.connection.request.feed.param.FamilyNickNameParam;

import app.api.PhrRequestService;
import app.phr.response.EmptyResponseQ;

public class ModifyNickNameForFamilyID extends BaseRequestQueue {

    public ModifyNickNameForFamilyID(int priority, QueueType type, FamilyNickNameParam param, String tag) {
        super(priority, type, tag);
        mAPIName = BaseApplication.getAppContext().getString(2131886194);

        // param
        ap_token = param.getApToken();
        Access_token = param.getAccessToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getModifyNickNameForFamilyIDUrl(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();

        // When no request object exists, the method ends with no callback.
        if (mOKRequest != null) {
            // Execute query
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                ApiResponse response = new EmptyResponseQ(result.body);
                Log.d("ModifyNickNameForFamily", "ServerModifyNickNameForFamilyID excetResult=" + response.isExecuteResult());
                if (response.isExecuteResult()) {
                    // Success passes the whole RequestResult together with the response's
                    // execute-state flag.
                    onSuccess(result, response.hasExecuteState(), true);

                } else {
                    // Rejections pass null and true and report the execute state as the code, so
                    // state 4 gives "4".
                    onFail(null, true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, response.getExecuteState() + "", response.getErrorMessage(), mAPIName);
                }

            } else {
                Log.d("ModifyNickNameForFamily", "connection fail");
                onFail(null, false);
                // Connection failures pass false and report "APP" with a message of the form
                // "Code:<status> Message:<error>".
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }

        }
    }
}
