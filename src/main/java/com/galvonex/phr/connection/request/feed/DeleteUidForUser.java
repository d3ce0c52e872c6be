/*
 * Unlinks the epidemic identity from the user through a queued POST built from the ConnectParam
 * JSON. The reply is parsed as an EmptyResponseL, and its execute result decides between onSuccess
 * and onFail. A refusal from the server reports the server's execute state and message. A
 * transport failure reports "APP" together with the HTTP status code and error text.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiResponse;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.ConnectParam;

import app.api.PhrRequestService;
import app.phr.response.EmptyResponseL;

/**
 * Queued request that unlinks the epidemic identity from the user. Screens clear the stored
 * uuid and utoken when the QueueFinishedEvent reports success.
 */
public class DeleteUidForUser extends BaseRequestQueue {

    public DeleteUidForUser(int priority, QueueType type, ConnectParam param, String singleId) {
        super(priority, type, singleId);
        mAPIName = "DeleteUidForUser";
        // The tokens are copied here because onRun passes them to reportError on both failure
        // paths.
        ap_token = param.getApToken();
        Access_token = param.getAccessToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getDeleteUidForUser(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();

        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                ApiResponse response = new EmptyResponseL(result.body);
                Log.d("DeleteUidForUser", "ServerDeleteUidForUser excetResult=" + response.isExecuteResult());
                // A 2xx-style transport success alone is not enough; the server's own execute
                // result must also be true.
                if (response.isExecuteResult()) {
                    onSuccess(result, response.hasExecuteState(), true);
                } else {
                    // The true flag marks a failure the server answered. The connection failure
                    // below passes false.
                    onFail(null, true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, response.getExecuteState() + "", response.getErrorMessage(), mAPIName);
                }
            } else {
                Log.d("DeleteUidForUser", "connection fail");
                onFail(null, false);
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }
        }
    }
}
