/*
 * Queued request job that posts token parameters to the hospital configuration endpoint and
 * applies the reply to the shared PhrDataStore. The constructor builds the POST request from the
 * parameter JSON and keeps both tokens, which onRun needs later for error reports. onRun runs
 * after the base class's onRun and executes the request synchronously. It stores hospital
 * authorizations when the reply lists any, and it posts a HospitalConfigEvent on the default
 * EventBus in both the success and the server-failure branches. Transport failures and nonzero
 * execute states go to onFail and reportError.
 */
package com.galvonex.phr.connection.request.feed;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import org.greenrobot.eventbus.EventBus;
import app.event.HospitalConfigEvent;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.AccessTokenParam4;
import com.galvonex.phr.connection.request.feed.resultObject.ServerHospitalConfig;

public class GetAppHospitalConfig extends BaseRequestQueue {
    /**
     * Both tokens are kept only so the failure branches of onRun can pass them to reportError.
     */
    private String Access_token, ap_token;

    public GetAppHospitalConfig(int sortType, QueueType queueType, AccessTokenParam4 p, String queueId) {
        super(sortType, queueType, queueId);

        // Resource-based API label that reportError receives as the name of the failing call.
        mAPIName = BaseApplication.getAppContext().getString(R.string.api_get_hospital_config);
        ap_token = p.getApToken();
        Access_token = p.getAccessToken();
        mOKRequest = new OkHttpRequest(com.galvonex.phr.connection.request.ApiUrls.getHospitalConfig(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(p.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();
        if (mOKRequest == null)
            return;


        RequestResult requestResult = mOKRequest.execute();
        if (requestResult.isSuccess()) {
            ServerHospitalConfig object = new ServerHospitalConfig(requestResult.body);
            Log.d("GetAppHospitalConfig", "ServerHospitalConfig excetResult=" + object.isExecuteResult());
            // A successful reply with a null or empty hospital list leaves the stored
            // authorizations untouched, but it still posts the enterprises and reports success.
            if (object != null && object.isExecuteResult()) {
                if(object.getHospitals()!=null && object.getHospitals().size()>0) {
                    PhrDataStore.getInstance().insertHospitalAuthorizations(object.getHospitals());
                }
                EventBus.getDefault().post(new HospitalConfigEvent(true, object.getEnterprises()));
                this.onSuccess(requestResult, object.hasExecuteState(), true);
            } else {
                // On a failed reply, execute state 0 counts as "no hospitals": the stored list is
                // cleared and the job still succeeds, with null in place of the request result.
                // Any other state fails the job and is reported.
                if(object.getExecuteState() == 0) {
                    PhrDataStore.getInstance().clearAuthHospitals();
                    this.onSuccess(null, object.hasExecuteState(), true);
                }else {
                    this.onFail(null, true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, object.getExecuteState() + "", object.getErrorMessage(), mAPIName);
                }
                // This is posted after either inner branch, so listeners get a false event even
                // when state 0 was counted as a success.
                EventBus.getDefault().post(new HospitalConfigEvent(false));
            }
        } else {
            Log.d("GetAppHospitalConfig", "connection fail");
            this.onFail(null, false);
            // Connection-level failure is reported with the literal code APP plus the HTTP status
            // and message. onFail gets false here, while the server-side failures above pass true.
            PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + requestResult.statusCode + " Message:" + requestResult.errorMessage, mAPIName);
        }
    }
}
