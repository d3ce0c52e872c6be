/*
 * Fetches the app version record from the server, keeps its latest version, minimum version and
 * MQTT timeout in PreferenceManager, and reports the outcome. The constructor keeps the ap token
 * and prepares a POST whose JSON body comes from the parameter object. onRun sends it
 * synchronously and branches on transport success, on the server's execute result and on whether a
 * version string came back. Each failure path calls onFail first and then reportError with the API
 * name.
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
import com.galvonex.phr.connection.request.feed.param.ApTokenParam;
import com.galvonex.phr.manager.PreferenceManager;

import app.api.PhrRequestService;
import app.phr.response.VersionResponse;

public class GetChtAndroidAppVersion extends BaseRequestQueue {
    private String ap_token;

    public GetChtAndroidAppVersion(final int priority, final QueueType queueType, ApTokenParam param, String singleId) {
        super(priority, queueType, singleId);

        mAPIName = BaseApplication.getAppContext().getString(R.string.api_mobile_versions);
        this.ap_token = param.getApToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getGetChtAndroidAppVersion(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();

        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();

            if (result.isSuccess()) {

                VersionResponse versionResponse = new VersionResponse(result.body);
                Log.d("ServerAppVersion", "ServerAppVersion exectResult=" + versionResponse.isExecuteResult());
                if(versionResponse.isExecuteResult()) {
                    // An execute result of true with a null or empty version still counts as
                    // failure, so the preferences are only overwritten when a version is present.
                    if (versionResponse.getVersion() != null && versionResponse.getVersion().length() > 0) {
                        PreferenceManager.getInstance().setLatestVersion( versionResponse.getVersion());
                        PreferenceManager.getInstance().setMinimumVersion(versionResponse.getLowVersion());
                        PreferenceManager.getInstance().setMqttTimeout(   versionResponse.getMqttTimeout());
                        // The preferences are stored before onSuccess is called, so anything
                        // triggered by success can already read the new values.
                        onSuccess(result,                                 versionResponse.hasExecuteState(), true);
                    }
                    else {
                        // The second onFail argument is true in every branch where the server
                        // answered, and false only in the connection-failure branch below.
                        onFail(null,                                      true);
                        PhrRequestService.getInstance().reportError(ap_token, Access_token, "" + versionResponse.getExecuteState(), versionResponse.getErrorMessage(), mAPIName);
                    }
                }
                else {
                    onFail(null,                                  true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, "" + versionResponse.getExecuteState(), versionResponse.getErrorMessage(), mAPIName);
                }

            } else {
                Log.d("ServerAppVersion", "connection fail");
                onFail(null,    false);
                // Transport failures are reported with the fixed state APP and a message built
                // from the result. For example, status 503 with message Timeout gives Code:503
                // Message:Timeout.
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }
        }
    }
}
