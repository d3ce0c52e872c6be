/*
 * Downloads the fixed list of patient-education film categories and hands it to PhrDataStore for
 * parsing. Only the ap token from the parameter object is kept, and the API name follows
 * AppConfig.isTestServer(). onRun sends the POST synchronously and parses the list on a positive
 * execute result. Otherwise it calls onFail and reports the failure with the API name.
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
import com.galvonex.phr.connection.request.feed.param.ApTokenParam2;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import config.AppConfig;
import app.phr.response.EducationDbResponse;

public class GetCommonEducationDBList extends BaseRequestQueue {

    public GetCommonEducationDBList(final int priority, final QueueType queueType, ApTokenParam2 param, String singleId) {
        super(priority, queueType, singleId);

        mAPIName = BaseApplication.getAppContext().getString(AppConfig.isTestServer() ? R.string.api_education_db_list_test : R.string.api_education_db_list);
        this.ap_token = param.getApToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getPatientEducationDbFixedListUrl(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();

        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();

            if (result.isSuccess()) {

                EducationDbResponse response = new EducationDbResponse(result.body);
                if(response.isExecuteResult()) {
                    // A missing or empty list is not an error: parsing is skipped, but onSuccess
                    // is still called.
                    if (response.getFixedList() != null && response.getFixedList().length() > 0) {
                        PhrDataStore.getInstance().parseFilmCategories(response.getFixedList());
                    }
                    onSuccess(result, response.hasExecuteState(), true);
                }
                else {
                    // true marks a reply from the server; neither failure path writes to
                    // PhrDataStore.
                    onFail(null,  true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, "" + response.getExecuteState(), response.getErrorMessage(), mAPIName);
                }

            } else {
                Log.d("DBListRequest", "connection fail");
                // false marks a transport failure, which is reported with the state APP and a
                // Code:/Message: text built from the result.
                onFail(null, false);
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }
        }
    }
}
