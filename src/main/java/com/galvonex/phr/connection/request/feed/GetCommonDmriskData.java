/*
 * Loads the user's most recent diabetes-risk form, caches its fields in PhrDataStore under
 * DmriskData, and then starts the risk assessment for that form. The constructor keeps both tokens
 * from the parameter object for later requests and reports. onRun sends the POST synchronously and
 * branches on transport success and on the execute result.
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
import com.galvonex.phr.connection.request.feed.param.SessionTokenParam;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import config.AppConfig;
import app.phr.response.MetabolicRiskFormResponse;

public class GetCommonDmriskData extends BaseRequestQueue {

    public GetCommonDmriskData(final int priority, final QueueType queueType, SessionTokenParam param, String singleId) {
        super(priority, queueType, singleId);

        mAPIName = BaseApplication.getAppContext().getString(AppConfig.isTestServer() ? R.string.api_dmrisk_data_test : R.string.api_dmrisk_data);
        this.ap_token = param.getApToken();
        this.Access_token = param.getAccessToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getLastDmriskDataUrl(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();

        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();

            if (result.isSuccess()) {

                MetabolicRiskFormResponse response = new MetabolicRiskFormResponse(result.body);
                Log.d("GetCommonDmriskData", "GetCommonDmriskData excetResult=" + response.isExecuteResult());
                if(response.isExecuteResult()) {
                    // Six values are stored in a fixed order: age, gender, waist circumference,
                    // the HtDrugHistory value, diabetes history, and the completeness flag as text
                    // such as true or false.
                    PhrDataStore.getInstance().savePreference("DmriskData", response.getAge(), response.getGender(), response.getWaistCircum(), response.getHtDrugHistory(), response.getDiabetesHistory(), "" + response.isComplete());
                    onSuccess(result, response.hasExecuteState(), true);
                    // getDmriskAssess is called only on this success path, after onSuccess, with
                    // the same two tokens and the form from the response. Neither failure branch
                    // calls it.
                    PhrRequestService.getInstance().getDmriskAssess(ap_token, Access_token, response.getForm());
                }
                else {
                    onFail(null, true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, "" + response.getExecuteState(), response.getErrorMessage(), mAPIName);
                }

            } else {
                Log.d("GetCommonDmriskData", "connection fail");
                // On connection failure the five field values are blanked and the completeness
                // flag is written as the text false.
                PhrDataStore.getInstance().savePreference("DmriskData", "", "", "", "", "", "false");
                onFail(null, false);
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }
        }
    }
}
