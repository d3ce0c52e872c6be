/*
 * Posts a hospital sharing configuration to the server and reports the outcome through the
 * BaseRequestQueue callbacks, without touching local storage. The constructor builds the POST
 * request from the tokens and JSON in HospitalShareParam. onRun executes it synchronously, parses
 * the body as a SimpleStatusResponse, and calls onSuccess when the execute result is true. A false
 * result or a connection failure calls onFail and sends an error report tagged with the API name.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import app.api.PhrRequestService;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.HospitalShareParam;

import app.phr.response.SimpleStatusResponse;

public class UpdateAppHospitalConfig extends BaseRequestQueue {

    public UpdateAppHospitalConfig(int mId, QueueType mQueueType, HospitalShareParam param, String tag) {
        super(mId, mQueueType, tag);
        mAPIName = BaseApplication.getAppContext().getString(R.string.api_app_updateHospitalConfig);
        ap_token = param.getApToken();
        Access_token = param.getAccessToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getUpdateHospitalConfig(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();
        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                SimpleStatusResponse response = new SimpleStatusResponse(result.body);
                Log.d("UpdateAppHospitalConfig", "ServerUpdateHospitalConfig exectResult=" + response.isExecuteResult());

                if (response.isExecuteResult()) {
                    // The raw RequestResult is passed on rather than the parsed response, so
                    // listeners get the unparsed body.
                    onSuccess(result, response.hasExecuteState(), true);
                } else {
                    // Unlike the other requests in this package, a rejection here passes the
                    // RequestResult and the value of hasExecuteState() instead of null and a fixed
                    // true.
                    onFail(result, response.hasExecuteState());

                    // --- Error report ---------------------------------------------
                    PhrRequestService.getInstance().reportError(ap_token, Access_token,
                            response.getExecuteState() + "", response.getErrorMessage(), mAPIName);
                    // --------------------------------------------------------------
                }
            } else {
                Log.d("UpdateAppHospitalConfig", "connection fail");
                // On a transport failure no result object is handed on, and the flag is false.
                onFail(null, false);

                // --- Error report ---------------------------------------------
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP",
                        "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
                // --------------------------------------------------------------
            }
        }

    }
}
