/*
 * Queued request job that loads the member authorizations of the user's family group and stores
 * them in PhrDataStore under the false type flag. The constructor posts the access-pair parameters
 * to the members endpoint and keeps both tokens for error reporting. After the base onRun, onRun
 * executes the request synchronously. A successful reply inserts any returned authorizations,
 * execute state 0 clears the stored ones of that type, and both paths report success with the
 * request result. Other states and transport errors call onFail and reportError.
 */
package com.galvonex.phr.connection.request.feed;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.FamilySharingRequest;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.AccessPairParam;

//查詢個人群組下成員資料
public class GetAppMembersByFamilyID extends BaseRequestQueue {
    /**
     * Kept only for the reportError calls.
     */
    private String Access_token, ap_token;

    public GetAppMembersByFamilyID(int sortType, QueueType queueType, AccessPairParam p, String queueId) {
        super(sortType, queueType, queueId);

        mAPIName = BaseApplication.getAppContext().getString(R.string.api_member_by_familyID);
        ap_token = p.getApToken();
        Access_token = p.getAccessToken();
        mOKRequest = new OkHttpRequest(com.galvonex.phr.connection.request.ApiUrls.getSelectChtMembersByFamilyIDUrl(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(p.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();
        if (mOKRequest == null)
            return;

        RequestResult requestResult = mOKRequest.execute();
        if (requestResult.isSuccess()) {
            FamilySharingRequest object = new FamilySharingRequest(requestResult.body);
            Log.d("GetAppMembersByFamilyID", "ServerMembersByFamilyID excetResult=" + object.isExecuteResult());
            if (object != null && object.isExecuteResult()) {
                if(object.getAuthorizations()!=null && object.getAuthorizations().size()>0) {
                    // The false first argument selects which authorization type is written.
                    // clearAuthorizationsByType below uses the same flag, so inserts and clears
                    // act on the same set.
                    PhrDataStore.getInstance().insertAuthorizations(false, object.getAuthorizations());
                }
                this.onSuccess(requestResult, object.hasExecuteState(), true);
            } else {
                // State 0 means there are no members, so stale entries of this type are cleared.
                // Unlike GetAppInfoCountsByFamily, onSuccess here still receives requestResult
                // rather than null.
                if(object.getExecuteState() == 0) {
                    PhrDataStore.getInstance().clearAuthorizationsByType(false);
                    this.onSuccess(requestResult, object.hasExecuteState(), true);
                }else {
                    this.onFail(null, true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, object.getExecuteState() + "", object.getErrorMessage(), mAPIName);
                }
            }
        } else {
            Log.d("GetAppMembersByFamilyID", "connection fail");
            // Connection failure passes false to onFail and reports the HTTP status and message
            // under the code APP.
            this.onFail(null, false);
            PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + requestResult.statusCode + " Message:" + requestResult.errorMessage, mAPIName);
        }
    }
}
