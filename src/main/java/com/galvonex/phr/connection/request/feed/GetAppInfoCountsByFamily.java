/*
 * Queued request job that fetches the unread health-record count for the user's family group and
 * writes it into PhrDataStore. The constructor posts the token parameters to the counts endpoint.
 * onRun executes the request synchronously after the base class's onRun and branches on the
 * DataRowCountResponse. A successful reply stores the returned row count, execute state 0 stores
 * zero, and both paths call onSuccess. Other states and transport failures call onFail and
 * reportError with the saved tokens.
 */
package com.galvonex.phr.connection.request.feed;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.DataRowCountResponse;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.TokenRequestParam;

//取得未讀個人健康資訊筆數
//查詢個人群組下所有健康資訊數量
public class GetAppInfoCountsByFamily extends BaseRequestQueue {
    /**
     * Kept only for the reportError calls on the failure paths.
     */
    private String Access_token, ap_token;

    public GetAppInfoCountsByFamily(int sortType, QueueType queueType, TokenRequestParam p, String queueId) {
        super(sortType, queueType, queueId);
        // API label used as the call name in error reports.
        mAPIName = BaseApplication.getAppContext().getString(R.string.api_count_unread_message);
        ap_token = p.getApToken();
        Access_token = p.getAccessToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getSelectAccountsPhrInfoCountsByFamilyUrl(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(p.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();
        if (mOKRequest == null)
            return;

        RequestResult requestResult = mOKRequest.execute();
        if (requestResult.isSuccess()) {
            DataRowCountResponse response = new DataRowCountResponse(requestResult.body);
            Log.d("InfoCountsByFamily", "ServerInfoCounts excetResult=" + response.isExecuteResult());
            if (response != null && response.isExecuteResult()) {
                // The server's row count replaces whatever unread count the store held before.
                PhrDataStore.getInstance().setUnReadPhrCount(response.getRowCount());
                this.onSuccess(requestResult, response.hasExecuteState(), true);
            } else {
                // State 0 is treated as an empty result rather than an error: the count is reset
                // to 0 so an earlier value is overwritten, and onSuccess receives null instead of
                // the request result.
                if(response.getExecuteState()==0){
                    PhrDataStore.getInstance().setUnReadPhrCount(0);
                    this.onSuccess(null, response.hasExecuteState(), true);
                }else {
                    this.onFail(null, true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, response.getExecuteState() + "", response.getErrorMessage(), mAPIName);
                }
            }
        } else {
            Log.d("InfoCountsByFamily", "connection fail");
            // Transport failure passes false to onFail, whereas failures reported by the server
            // pass true.
            this.onFail(null, false);
            PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + requestResult.statusCode + " Message:" + requestResult.errorMessage, mAPIName);
        }
    }
}
