/*
 * Queued request job that fetches the latest Bluetooth device version and saves it in PhrDataStore
 * as the bt_device_latest_ver preference. The constructor posts the token parameter to the version
 * endpoint, and onRun executes the request synchronously after the base onRun. A successful reply
 * saves a non-empty version and calls onSuccess; an empty version is skipped, but the job still
 * succeeds. Failures call onFail and reportError.
 */
package com.galvonex.phr.connection.request.feed;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.VersionRequest;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.SingleTokenParam3;

//取得藍芽裝置最新版號
public class GetBTDeviceLatestVersion extends BaseRequestQueue {

    public GetBTDeviceLatestVersion(int sortType, QueueType queueType, SingleTokenParam3 p, String queueId) {
        super(sortType, queueType, queueId);

        mAPIName = BaseApplication.getAppContext().getString(R.string.api_latest_bt_ver);
        ap_token = p.getApToken();
        mOKRequest = new OkHttpRequest(com.galvonex.phr.connection.request.ApiUrls.getGetBluetoothDeviceLatestVersion(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(p.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();
        if (mOKRequest == null)
            return;

        RequestResult requestResult = mOKRequest.execute();
        if (requestResult.isSuccess()) {
            VersionRequest object = new VersionRequest(requestResult.body);
            Log.d("GetBTDeviceLatestVer", "ServerGetBTDeviceLatestVersion excetResult=" + object.isExecuteResult());
            if (object != null && object.isExecuteResult()) {
                if(object.getVersion()!=null && object.getVersion().length()>0){
                    // Readers of this value have to use the same literal key, and each newer
                    // non-empty version overwrites the previous one.
                    PhrDataStore.getInstance().savePreference("bt_device_latest_ver", object.getVersion());
                }
                this.onSuccess(requestResult, object.hasExecuteState(), true);
            } else {
                // On a failed reply, this job passes requestResult to onFail where the sibling
                // jobs pass null, so the callback can still see the raw result.
                this.onFail(requestResult, true);
                PhrRequestService.getInstance().reportError(ap_token, Access_token, object.getExecuteState() + "", object.getErrorMessage(), mAPIName);
            }
        } else {
            Log.d("GetBTDeviceLatestVer", "connection fail");
            // Transport failure passes null and false to onFail and reports the HTTP status and
            // message under the code APP.
            this.onFail(null, false);
            PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + requestResult.statusCode + " Message:" + requestResult.errorMessage, mAPIName);
        }
    }
}
