/*
 * Submits diabetes-risk inputs together with both tokens and caches the returned percent, grade
 * and education tag in PhrDataStore under DmriskAssess. onRun sends the POST synchronously. On a
 * positive execute result it stores the values and calls onSuccess; otherwise it calls onFail and
 * reports the execute state and message. The API name used in reports follows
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
import com.galvonex.phr.connection.request.feed.param.RiskAssessmentParam;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import config.AppConfig;
import app.phr.response.DiabetesRiskResponse;

public class GetCommonDmriskAssess extends BaseRequestQueue {

    public GetCommonDmriskAssess(final int priority, final QueueType queueType, RiskAssessmentParam param, String singleId) {
        super(priority, queueType, singleId);

        mAPIName = BaseApplication.getAppContext().getString(AppConfig.isTestServer() ? R.string.api_dmrisk_assess_test : R.string.api_dmrisk_assess);
        // Both tokens are kept so that every reportError call below can pass them.
        this.ap_token = param.getApToken();
        this.Access_token = param.getAccessToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getDmriskUrl(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();

        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();

            if (result.isSuccess()) {

                DiabetesRiskResponse response = new DiabetesRiskResponse(result.body);
                Log.d("GetCommonDmriskAssess", "GetCommonDmriskAssess excetResult=" + response.isExecuteResult());
                if(response.isExecuteResult()) {
                    // Percent and grade are turned into strings by concatenating them with an
                    // empty string before storage; the education tag is stored as returned.
                    PhrDataStore.getInstance().savePreference("DmriskAssess", "" + response.getPercent(), "" + response.getGrade(), response.getEducationTag());
                    onSuccess(result, response.hasExecuteState(), true);
                }
                else {
                    // A server-side failure writes nothing under DmriskAssess.
                    onFail(null, true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, "" + response.getExecuteState(), response.getErrorMessage(), mAPIName);
                }

            } else {
                Log.d("GetCommonDmriskAssess", "connection fail");
                // A connection failure, by contrast, writes three empty strings under the same key
                // before calling onFail.
                PhrDataStore.getInstance().savePreference("DmriskAssess", "", "", "");
                onFail(null, false);
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }
        }
    }
}
