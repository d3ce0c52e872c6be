/*
 * Fetches the members that the main account invited or shared with, by POSTing the
 * AccessTokenParam2 JSON. The reply is parsed as a FamilyAuthorizationRequest. The main-account
 * side of the authorizations stored in PhrDataStore is then updated. A true execute result with
 * members inserts them. Execute state 0 clears that side. Any other state fails the job.
 */
package com.galvonex.phr.connection.request.feed;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.FamilyAuthorizationRequest;

import android.util.Log;

import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.AccessTokenParam2;

//查詢主帳號邀請或分享的成員資料
public class GetAppFamilyMembersByMainID extends BaseRequestQueue {

    public GetAppFamilyMembersByMainID(int priority, QueueType queueType, AccessTokenParam2 p, String queueId) {
        super(priority, queueType, queueId);

        mAPIName = "GetAppFamilyMembersByMainID";
        ap_token = p.getApToken();
        Access_token = p.getAccessToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getSelectChtFamilyMembersByMainIDUrl(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(p.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();
        // Without a built request the job returns and neither onSuccess nor onFail is called.
        if (mOKRequest == null)
            return;

        RequestResult requestResult = mOKRequest.execute();
        if (requestResult.isSuccess()) {
            FamilyAuthorizationRequest object = new FamilyAuthorizationRequest(requestResult.body);
            Log.d("GetAppFamilyMembersByMainID", "ServerFamilyMembersByMainID excetResult=" + object.isExecuteResult());
            if (object.isExecuteResult()) {
                // The true flag selects the main-account side of the authorizations.
                if (object.getAuthorizations() != null && object.getAuthorizations().size() > 0) {
                    // A true execute result with an empty or null list inserts nothing and also
                    // clears nothing, so earlier stored members remain; only state 0 clears them.
                    PhrDataStore.getInstance().insertAuthorizations(true, object.getAuthorizations());
                }
                this.onSuccess(requestResult, object.hasExecuteState(), true);
            } else if (object.getExecuteState() == 0) {
                // Execute state 0 means no members: the main side is cleared and success reported.
                PhrDataStore.getInstance().clearAuthorizationsByType(true);
                this.onSuccess(requestResult, object.hasExecuteState(), true);
            } else {
                // This covers server states other than 0 that come with a false execute result.
                // Stored authorizations stay unchanged.
                this.onFail(null, true);
                PhrRequestService.getInstance().reportError(ap_token, Access_token, object.getExecuteState() + "", object.getErrorMessage(), mAPIName);
            }
        } else {
            Log.d("GetAppFamilyMembersByMainID", "connection fail");
            // A transport failure also leaves the stored authorizations untouched.
            this.onFail(null, false);
            PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + requestResult.statusCode + " Message:" + requestResult.errorMessage, mAPIName);
        }
    }
}
