/*
 * Sends a family member's dashboard-sharing choices to the server and, once the server accepts
 * them, copies the same list into the local PhrDataStore. The constructor takes the tokens, JSON
 * body, family ID and dashboard list from the ShareDashboardParam and prepares a POST
 * OkHttpRequest. onRun executes it synchronously and reports through onSuccess or onFail. The
 * branch where the server rejects the change and the branch where the connection fails both also
 * send an error report with the API name.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.business.data.AuthorizationData;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.ShareDashboardParam;

import java.util.List;

import app.phr.response.BlankResponseB;

public class UpdateAppFamilyPrivacy extends BaseRequestQueue{

    /**
     * Kept so that the local store is written with exactly the list that was sent, and only after
     * the server confirms it.
     */
    private List<AuthorizationData.ShareDashboard> shareDashboardList;
    private String familyID;

    public UpdateAppFamilyPrivacy(int mId, QueueType mQueueType, ShareDashboardParam param, String tag) {
        super(mId, mQueueType, tag);
        // This resource string names the API in every error report from this class.
        mAPIName = BaseApplication.getAppContext().getString(R.string.api_app_updateFamilyPrivacy);
        ap_token = param.getApToken();
        Access_token = param.getAccessToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getUpdateFamilyPrivacy(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
        familyID = param.getFamilyId();
        shareDashboardList = param.getDashboards();
    }

    @Override
    public void onRun() {
        super.onRun();
        // mOKRequest is set in the constructor. If it is null, the whole run is skipped, including
        // error reporting.
        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                BlankResponseB response = new BlankResponseB(result.body);
                Log.d("UpdateAppFamilyPrivacy", "ServerUpdateFamilyPrivacy exectResult=" + response.isExecuteResult());

                if (response.isExecuteResult()) {
                    // The local write happens before onSuccess, so anything triggered by onSuccess
                    // can already read the new share items.
                    PhrDataStore.getInstance().insertShareItems(familyID, shareDashboardList);
                    onSuccess(response, response.hasExecuteState(), true);
                } else {
                    // The flag is true here because the server replied but refused. The
                    // connection-failure branch below passes false.
                    onFail(null, true);

                    // --- Error report ---------------------------------------------
                    PhrRequestService.getInstance().reportError(ap_token, Access_token,
                            response.getExecuteState() + "", response.getErrorMessage(), mAPIName);
                    // --------------------------------------------------------------
                }
            } else {
                Log.d("UpdateAppFamilyPrivacy", "connection fail");
                onFail(null, false);

                // --- Error report ---------------------------------------------
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP",
                        "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
                // --------------------------------------------------------------
            }
        }
    }
}
