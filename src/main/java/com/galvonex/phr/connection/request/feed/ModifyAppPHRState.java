/*
 * Updates the state of one PHR file on the server with a queued POST. When the server accepts, the
 * same state is recorded for that file in PhrDataStore. The constructor serializes the
 * PhrFileParam, keeps both tokens and captures the file name and state value. onRun executes the
 * request, parses a BasicResultRequest and calls onSuccess or onFail, reporting any error.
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
import com.galvonex.phr.connection.request.feed.param.PhrFileParam;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.BasicResultRequest;

public class ModifyAppPHRState extends BaseRequestQueue {

    /**
     * State value sent to the server and reapplied locally to phrFileName after success.
     */
    private int states;
    private String phrFileName;

    public ModifyAppPHRState(int priority, QueueType type, PhrFileParam param, String tag) {
        super(priority, type, tag);
        mAPIName = BaseApplication.getAppContext().getString(2131886192);

        // param
        ap_token = param.getApToken();
        Access_token = param.getAccessToken();

        mOKRequest = new OkHttpRequest(ApiUrls.getModifyPhrInfoStateUrl(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
        phrFileName = param.getFileName();
        states = param.getStatesValue();
    }

    @Override
    public void onRun() {
        super.onRun();

        if (mOKRequest != null) {
            // Execute query
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                ApiResponse response = new BasicResultRequest(result.body);
                Log.d("ModifyAppPHRState", "ServerPHRState excetResult=" + response.isExecuteResult());

                // The local status is written only on a confirmed result, so a failed call leaves
                // the stored state unchanged.
                if (response.isExecuteResult()) {
                    PhrDataStore.getInstance().updatePhrStatus(phrFileName, states);
                    onSuccess(result, response.hasExecuteState(), true);

                } else {
                    // A server rejection fails with null and true and reports the execute state,
                    // as text, as the code.
                    onFail(null, true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, response.getExecuteState() + "", response.getErrorMessage(), mAPIName);
                }

            } else {
                Log.d("ModifyAppPHRState", "connection fail");
                onFail(null, false);
                // A connection failure passes false and reports the code "APP", for example
                // "Code:500 Message:Internal Server Error".
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }

        }
    }

}
