/*
 * Logs the user out on the server and wipes local data on the device. The constructor builds a
 * POST from the token and JSON in ReportParam. onRun executes it synchronously and, as soon as the
 * HTTP call succeeds, runs clearLocalData before it reads the server's execute result.
 * clearLocalData clears the patient key and preferences, asks for the stored push token to be
 * deleted, calls clearAllTables, and refreshes the user ID in HBApplication.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.model.DataRow;
import com.galvonex.app.phr.HBApplication;
import app.session2.HealthSettings;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.ReportParam;
import com.galvonex.phr.manager.PreferenceManager;

import app.phr.response.InstitutionCategoryListResponse;

public class UserLogoutApp extends BaseRequestQueue {
    /**
     * Set from ReportParam. The constructor reads no access token from the parameter.
     */
    private String ap_token;

    public UserLogoutApp(int mId, QueueType mQueueType, ReportParam reportParam, String tag) {
        super(mId, mQueueType, tag);
        mAPIName = BaseApplication.getAppContext().getString(R.string.api_app_logoutApp);
        ap_token = reportParam.getApToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getUserLogoutUrl(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(reportParam.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();
        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                // This runs on any HTTP success, so local data is cleared even when the server
                // then reports a false execute result.
                clearLocalData();  // clear local data and settings

                InstitutionCategoryListResponse response = new InstitutionCategoryListResponse(result.body);
                Log.d("UserLogoutApp", "UserLogoutApp exectResult=" + response.isExecuteResult());
                // The parsed body is used only for its execute result, state and error message.
                if (response.isExecuteResult()) {
                    onSuccess(result,response.hasExecuteState(), true);
                } else {
                    onFail(null,true);

                    // --- Error report ---------------------------------------------
                    PhrRequestService.getInstance().reportError(ap_token, Access_token,
                            response.getExecuteState() + "", response.getErrorMessage(), mAPIName);
                    // --------------------------------------------------------------
                }
            } else {
                Log.d("UserLogoutApp", "connection fail");
                // On a connection failure nothing is cleared, so local data stays in place.
                onFail(null, false);

                // --- Error report ---------------------------------------------
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP",
                        "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
                // --------------------------------------------------------------
            }
        }
    }

    /**
     * Order matters here. The FCMToken preference is read before clearAllPreferences removes it;
     * otherwise the push token could no longer be found for deletion.
     */
    private void clearLocalData() {
        HealthSettings.getInstance().clearPatientKey();
        PreferenceManager.getInstance().clearPreferences();
        DataRow dr = PhrDataStore.getInstance().getPreference("FCMToken");
        // If the row is missing, or its data1 is null or empty, the push-token deletion is
        // skipped.
        if (dr != null) {
            String fcmToken = dr.data1;
            //Remove the token when user logout
            if (fcmToken != null && fcmToken.length() > 0) {
                PhrRequestService.getInstance().requestTokenThenPushDelete(dr.data1);
            }
        }
        PhrDataStore.getInstance().clearAllPreferences();
        PhrDataStore.getInstance().clearAllTables();
        // This runs last, after every local store has been cleared.
        HBApplication.getInstance().updateUserId();
    }
}
