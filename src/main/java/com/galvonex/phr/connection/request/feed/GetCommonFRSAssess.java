/*
 * Sends cardio-risk inputs with both tokens to the FRS endpoint and caches the returned score,
 * percent, grade and health-education tag in PhrDataStore under FRSAssess. onRun sends the POST
 * synchronously. A positive execute result stores the four values and calls onSuccess; a negative
 * one calls onFail and reportError without writing anything. The API name switches with
 * AppConfig.isTestServer().
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.CardioRiskParam;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import config.AppConfig;
import app.phr.response.FrsResponse;

public class GetCommonFRSAssess extends BaseRequestQueue {

    public GetCommonFRSAssess(final int priority, final QueueType queueType, CardioRiskParam param, String singleId) {
        super(priority, queueType, singleId);

        mAPIName = BaseApplication.getAppContext().getString(AppConfig.isTestServer() ? R.string.api_frs_assess_test : R.string.api_frs_assess);
        this.ap_token = param.getApToken();
        // Access_token is set as well as ap_token, so both reach every reportError call.
        this.Access_token = param.getAccessToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getFrsUrl(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();

        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();

            if (result.isSuccess()) {

                FrsResponse response = new FrsResponse(result.body);
                Log.d("GetCommonFRSAssess", "GetCommonFRSAssess excetResult=" + response.isExecuteResult());
                if(response.isExecuteResult()) {
                    // Score, percent and grade are converted to strings by concatenating them with
                    // an empty string, and the tag is stored as returned.
                    PhrDataStore.getInstance().savePreference("FRSAssess", "" + response.getScore(), "" + response.getPercent(), "" + response.getGrade(), response.getHealthEducationTag());
                    onSuccess(result, response.hasExecuteState(), true);
                }
                else {
                    onFail(null, true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, "" + response.getExecuteState(), response.getErrorMessage(), mAPIName);
                }
            } else {
                Log.d("GetCommonFRSAssess", "connection fail");
                // On connection failure the four values under FRSAssess are overwritten with empty
                // strings before onFail. The server-failure path above writes nothing.
                PhrDataStore.getInstance().savePreference("FRSAssess", "", "", "", "");
                onFail(null, false);
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }
        }
    }
}
