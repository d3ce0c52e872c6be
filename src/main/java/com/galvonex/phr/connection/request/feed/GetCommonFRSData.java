/*
 * Fetches the last saved FRS input data, caches each field in PhrDataStore under FRSData, and on
 * success starts the FRS assessment with the returned input. Both tokens are taken from the
 * parameter object, and the API name used in reports follows AppConfig.isTestServer(). onRun sends
 * the POST synchronously and tells apart a transport failure, a negative execute result and
 * success.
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
import com.galvonex.phr.connection.request.feed.param.TokenQueryParam;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import config.AppConfig;
import app.phr.response.RiskAssessmentResponse;

public class GetCommonFRSData extends BaseRequestQueue {

    public GetCommonFRSData(final int priority, final QueueType queueType, TokenQueryParam param, String singleId) {
        super(priority, queueType, singleId);

        mAPIName = BaseApplication.getAppContext().getString(AppConfig.isTestServer() ? R.string.api_frs_data_test : R.string.api_frs_data);
        this.ap_token = param.getApToken();
        this.Access_token = param.getAccessToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getLastFrsDataUrl(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();

        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();

            if (result.isSuccess()) {

                RiskAssessmentResponse response = new RiskAssessmentResponse(result.body);
                Log.d("GetCommonFRSData", "GetCommonFRSData excetResult=" + response.isExecuteResult());
                if(response.isExecuteResult()) {
                    // Nine values are written in a fixed order: age, gender, diabetes, total
                    // cholesterol, BloodSys, BloodDia, smoking, HDL, and the completeness flag
                    // converted to text.
                    PhrDataStore.getInstance().savePreference("FRSData", response.getAge(), response.getGender(), response.getDiabetes(), response.getTotalCholesterol(), response.getBloodSys(), response.getBloodDia(), response.getSmoking(), response.getHdl(), "" + response.isComplete());
                    onSuccess(result, response.hasExecuteState(), true);
                    // getFrsAssess runs only here, after onSuccess, using the same tokens and
                    // response.getInput(). The input data is therefore fetched before any
                    // assessment is requested.
                    PhrRequestService.getInstance().getFrsAssess(ap_token, Access_token, response.getInput());
                }
                else {
                    onFail(null, true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, "" + response.getExecuteState(), response.getErrorMessage(), mAPIName);
                }

            } else {
                Log.d("GetCommonFRSData", "connection fail");
                // A connection failure blanks the eight field values and stores false as the
                // completeness flag. A server-side failure writes nothing under FRSData.
                PhrDataStore.getInstance().savePreference("FRSData", "", "", "", "", "", "", "", "", "false");
                onFail(null, false);
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }
        }
    }
}
