/*
 * Queued request job that fetches all health-record summaries of the user's family group and
 * replaces the copy in PhrDataStore. The constructor posts the token parameters to the family info
 * endpoint. After the base onRun, onRun executes the request synchronously and parses a
 * ResultValuesResponse. Returned items are inserted, while an empty list, a null list or execute
 * state 0 all clear the stored info, and each of those paths reports success with the request
 * result. Other states and transport errors go to onFail and reportError.
 */
package com.galvonex.phr.connection.request.feed;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.ResultValuesResponse;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.TokenRequestParam;

//取得個人群組下所有健康資訊
public class GetAppPHRInfoByFamily extends BaseRequestQueue {
    /**
     * Log tag shared by both log calls in onRun.
     */
    public static final String TAG = GetAppPHRInfoByFamily.class.getSimpleName();

    public GetAppPHRInfoByFamily(int sortType, QueueType queueType, TokenRequestParam p, String queueId) {
        super(sortType, queueType, queueId);

        mAPIName = BaseApplication.getAppContext().getString(R.string.api_phr_info_by_family);
        ap_token = p.getApToken();
        Access_token = p.getAccessToken();
        mOKRequest = new OkHttpRequest(com.galvonex.phr.connection.request.ApiUrls.getSelectAccountsPhrInfoByFamilyUrl(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(p.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();
        if (mOKRequest == null)
            return;

        RequestResult requestResult = mOKRequest.execute();
        if (requestResult.isSuccess()) {
            ResultValuesResponse response = new ResultValuesResponse(requestResult.body);
            Log.d(TAG, "ServerPHRInfo excetResult=" + response.isExecuteResult());
            if (response != null && response.isExecuteResult()) {
                // Unlike GetAppPHRDataQuantityByDate, an empty but non-null list also clears the
                // store, so a reply with no items removes the old info rather than keeping it.
                if (response.getItems() != null && response.getItems().size() > 0) {
                    PhrDataStore.getInstance().insertPhrInfo(response.getItems());
                }else{
                    PhrDataStore.getInstance().clearPhrInfo();
                }
                this.onSuccess(requestResult, response.hasExecuteState(), true);
            } else {
                // State 0 is handled like an empty list: the store is cleared and the job still
                // succeeds with the request result.
                if(response.getExecuteState()==0){
                    PhrDataStore.getInstance().clearPhrInfo();
                    this.onSuccess(requestResult, response.hasExecuteState(), true);
                }else {
                    this.onFail(null, true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, response.getExecuteState() + "", response.getErrorMessage(), mAPIName);
                }
            }
        } else {
            Log.d(TAG, "connection fail");
            // Transport failure passes false to onFail, while server-side failures pass true.
            this.onFail(null, false);
            PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + requestResult.statusCode + " Message:" + requestResult.errorMessage, mAPIName);
        }
    }
}
