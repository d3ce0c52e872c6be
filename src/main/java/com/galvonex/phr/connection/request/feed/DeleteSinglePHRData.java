/*
 * Deletes one PHR data file on the server as a queued job. The constructor copies the tokens from
 * the FileNameParam and builds a POST whose body is that param's JSON. onRun sends it and reads
 * the reply as an EmptyResponseL. The server's execute result, not only the HTTP outcome, decides
 * between onSuccess and onFail. Each failure is also reported through PhrRequestService.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiResponse;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.FileNameParam;

import app.api.PhrRequestService;
import app.phr.response.EmptyResponseL;

/**
 * Queued request that deletes one PHR data file. It changes no local data; the record screen
 * queries again when the QueueFinishedEvent arrives.
 */
public class DeleteSinglePHRData extends BaseRequestQueue {

    public DeleteSinglePHRData(int priority, QueueType type, FileNameParam param, String singleId) {
        super(priority, type, singleId);
        mAPIName = "DeleteSinglePHRData";
        // The tokens are kept on the queue object so the reportError calls below can include them.
        ap_token = param.getApToken();
        Access_token = param.getAccessToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getDeleteSinglePhrData(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();

        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                ApiResponse response = new EmptyResponseL(result.body);
                Log.d("DeleteSinglePHRData", "ServerDeleteSinglePHRData excetResult=" + response.isExecuteResult());
                // The transport can succeed while the server still refuses the operation. This
                // check separates those two cases.
                if (response.isExecuteResult()) {
                    onSuccess(result, response.hasExecuteState(), true);
                } else {
                    // The second argument is true on this path, where the server answered, and
                    // false on the connection-failure path below.
                    onFail(null, true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, response.getExecuteState() + "", response.getErrorMessage(), mAPIName);
                }
            } else {
                Log.d("DeleteSinglePHRData", "connection fail");
                onFail(null, false);
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }
        }
    }
}
