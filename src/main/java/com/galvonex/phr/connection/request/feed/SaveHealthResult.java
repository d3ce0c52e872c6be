/*
 * Queued POST that uploads the health-question answers held in a HealthAnswerParam as JSON and
 * sorts the outcome into success or failure. The constructor copies both tokens from the param and
 * builds the OkHttp request once. onRun, called later by the queue, executes that request, parses
 * the body as a HealthInfoUploadResponse and reports the result to the base class. Server
 * rejections and transport failures are also sent to PhrRequestService.reportError under the API
 * name read from resources.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiResponse;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.HealthAnswerParam;

import app.api.PhrRequestService;
import app.phr.response.HealthInfoUploadResponse;

public class SaveHealthResult extends BaseRequestQueue{

    public SaveHealthResult(int priority, QueueType type, HealthAnswerParam param, String threadName) {
        super(priority, type, threadName);
        mAPIName = BaseApplication.getAppContext().getString(R.string.save_health_result);
        // The tokens are kept in inherited fields so that onRun can pass them to reportError when
        // the call fails.
        ap_token = param.getApToken();
        Access_token = param.getAccessToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getSaveHealthResultUrl(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();
        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();
            // isSuccess judges only the transport; a server that answers can still reject the
            // call, so the body's execute result is checked next.
            if (result.isSuccess()) {
                ApiResponse response = new HealthInfoUploadResponse(result.body);
                Log.d("SaveHealthResult", "SaveHealthResult excetResult=" + response.isExecuteResult());
                if (response.isExecuteResult()) {
                    onSuccess(result, response.hasExecuteState(), true);
                } else {
                    // A server rejection passes the raw result and whether the body carried an
                    // execute state, so the base class can tell a parsed error from a body without
                    // one.
                    onFail(result, response.hasExecuteState());
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, response.getExecuteState() + "", response.getErrorMessage(), mAPIName);
                }
            } else {
                Log.d("SaveHealthResult", "connection fail");
                onFail(null, false);
                // On transport failure only the report string carries the details; for status 404
                // it reads "Code:404 Message:" followed by the request's error text.
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }
        }
    }
}
