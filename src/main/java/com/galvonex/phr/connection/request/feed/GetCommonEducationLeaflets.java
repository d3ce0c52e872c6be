/*
 * Fetches patient-education leaflet data and passes it to PhrDataStore.parseEducationLeaflets. The
 * constructor stores only the ap token, picks the test or production API name through
 * AppConfig.isTestServer(), and prepares a POST with the parameter JSON. onRun executes it
 * synchronously, and success depends on the response's execute result. Each failure is handed to
 * onFail and reported with the API name.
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
import com.galvonex.phr.connection.request.feed.param.SingleTokenParam;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import config.AppConfig;
import app.phr.response.LeafletResponse;

public class GetCommonEducationLeaflets extends BaseRequestQueue {

    public GetCommonEducationLeaflets(final int priority, final QueueType queueType, SingleTokenParam param, String singleId) {
        super(priority, queueType, singleId);

        mAPIName = BaseApplication.getAppContext().getString(AppConfig.isTestServer() ? R.string.api_education_leaflet_list_test : R.string.api_education_leaflet_list);
        this.ap_token = param.getApToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getPatientEducationLeafletsUrl(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();

        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();

            if (result.isSuccess()) {

                LeafletResponse response = new LeafletResponse(result.body);
                if(response.isExecuteResult()) {
                    // Parsing needs non-null, non-empty leaflet data, but success does not: an
                    // empty payload still reaches onSuccess.
                    if (response.getLeafletData() != null && response.getLeafletData().length() > 0) {
                        PhrDataStore.getInstance().parseEducationLeaflets(response.getLeafletData());
                    }
                    onSuccess(result, response.hasExecuteState(), true);
                }
                else {
                    // On a server-side failure the flag is true, onFail gets no execute state, and
                    // nothing is written to PhrDataStore.
                    onFail(null, true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, "" + response.getExecuteState(), response.getErrorMessage(), mAPIName);
                }

            } else {
                Log.d("LeafletsRequest", "connection fail");
                // On a connection failure the flag is false and the report uses the state APP. For
                // example, a 404 with message Not Found is reported as Code:404 Message:Not Found.
                onFail(null, false);
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }
        }
    }
}
