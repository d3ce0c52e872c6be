/*
 * Queued request job that fetches the latest Bluetooth device data and passes its device XML to
 * PhrDataStore.parseBtDevices. The constructor keeps the ap token and posts the parameter JSON to
 * the device-data endpoint. After the base onRun, onRun executes the request synchronously. A
 * successful reply is parsed only when its version, id and device XML are all non-empty; otherwise
 * the store is left alone, but the job succeeds either way. Unsuccessful replies and transport
 * errors call onFail and reportError.
 */
package com.galvonex.phr.connection.request.feed;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.BluetoothDeviceRequest;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.ApTokenParam4;

//取得藍芽裝置最新裝置資料
public class GetBTDeviceLatestData extends BaseRequestQueue {
    /**
     * Kept only for the reportError calls.
     */
    private String ap_token;

    public GetBTDeviceLatestData(int sortType, QueueType queueType, ApTokenParam4 p, String queueId) {
        super(sortType, queueType, queueId);

        mAPIName = BaseApplication.getAppContext().getString(R.string.api_latest_bt_data);
        ap_token = p.getApToken();
        mOKRequest = new OkHttpRequest(com.galvonex.phr.connection.request.ApiUrls.getGetBluetoothDeviceLatestData(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(p.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();
        if (mOKRequest == null)
            return;

        RequestResult requestResult = mOKRequest.execute();
        if (requestResult.isSuccess()) {
            BluetoothDeviceRequest object = new BluetoothDeviceRequest(requestResult.body);
            Log.d("GetBTDeviceLatestData", "ServerGetBTDeviceLatestData excetResult=" + object.isExecuteResult());
            if (object != null && object.isExecuteResult()) {
                // The checks are nested. For example, a reply with a version but an empty id skips
                // parsing entirely, even when device XML is present.
                if(object.getVersion()!=null && object.getVersion().length()>0){
                    if(object.getId()!=null && object.getId().length()>0){
                        if(object.getBluetoothDeviceXml()!=null && object.getBluetoothDeviceXml().length()>0) {
                            PhrDataStore.getInstance().parseBtDevices(object.getBluetoothDeviceXml());
                        }
                    }

                }
                this.onSuccess(requestResult, object.hasExecuteState(), true);
            } else {
                // There is no state-0 shortcut here, so any failed reply fails the job with the
                // true flag and is reported.
                this.onFail(null, true);
                PhrRequestService.getInstance().reportError(ap_token, Access_token, object.getExecuteState() + "", object.getErrorMessage(), mAPIName);
            }
        } else {
            Log.d("GetBTDeviceLatestData", "connection fail");
            // Transport failure passes false to onFail and reports the HTTP status and message
            // under the code APP.
            this.onFail(null, false);
            PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + requestResult.statusCode + " Message:" + requestResult.errorMessage, mAPIName);
        }
    }
}
