/*
 * Requests a hospital's waiting list with a queued POST and passes the returned list, together
 * with the hospital id, to PhrDataStore to be parsed into outpatient info. The constructor picks
 * the API name by feature flag, keeps the hospital id from the HospitalParam and serializes the
 * param as the JSON body. onRun executes the request, parses a WaitingListRequest and calls
 * onSuccess or onFail.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.HospitalParam;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import config.AppConfig;
import app.phr.response.WaitingListRequest;

public class GetWaitingList extends BaseRequestQueue {

    /**
     * Hospital id taken from the constructor param and passed alongside the waiting list to
     * parseOutPatientInfo.
     */
    private String hospitalId = "";

    public GetWaitingList(int priority, QueueType type, HospitalParam param, String tag) {
        super(priority, type, tag);
        // The AppConfig feature flag chooses between two string resources for the name used in
        // error reports.
        if (AppConfig.isFeatureEnabled()) {
            mAPIName = BaseApplication.getAppContext().getString(2131886189);
        } else {
            mAPIName = BaseApplication.getAppContext().getString(2131886188);
        }

        // param
        ap_token = param.getApToken();
        hospitalId = param.getHospitalId();
        mOKRequest = new OkHttpRequest(ApiUrls.getSelectHospitalWaitingListUrl(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();

        // Without a request object the run ends silently, with no callback.
        if (mOKRequest != null) {
            // Execute query
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                WaitingListRequest response = new WaitingListRequest(result.body);
                if (response.isExecuteResult()) {
                    // A null or empty list skips parsing but still counts as success, leaving
                    // stored outpatient data unchanged.
                    if(response.getWaitingList() != null && response.getWaitingList().length() > 0){
                        PhrDataStore.getInstance().parseOutPatientInfo(response.getWaitingList(), hospitalId);
                    }
                    onSuccess(result, response.hasExecuteState(), true);
                } else {
                    // Server rejections fail with true and are reported with the execute state as
                    // the code. Transport failures below pass false and report "APP".
                    onFail(null, true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, response.getExecuteState() + "", response.getErrorMessage(), mAPIName);
                }
            } else {
                Log.d("GetWaitingList", "connection fail");
                onFail(null, false);
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }

        }
    }
}
