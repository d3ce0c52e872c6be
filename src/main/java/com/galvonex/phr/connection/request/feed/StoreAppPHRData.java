/*
 * Queued POST that stores one kind of PHR measurement from a PhrDataParam2 at the web store
 * endpoint. The constructor picks the API name from the first measurement field that is not null,
 * checked in a fixed order. For step data it also records the upload flag and the generation date.
 * onRun parses EmptyResponseD and gives the execute state to onSuccess. After a confirmed step
 * upload it deletes the local steps backup for that date.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiResponse;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.PhrDataParam2;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.EmptyResponseD;

public class StoreAppPHRData extends BaseRequestQueue {

    boolean mfromDB = false;
    boolean mfromSteps = false;
    /**
     * This is the date used as the key to delete the steps backup; it stays empty for every other
     * measurement type.
     */
    String mGenDate = "";
    public StoreAppPHRData(int priority, QueueType type, PhrDataParam2 param, String threadName) {
        super(priority, type, threadName);
        // The checks run in a fixed order, so a param holding both blood pressure and glucose gets
        // the blood-pressure name. If no field is set, mAPIName keeps its inherited value.
        if (param.bloodPressure != null) {
            mAPIName = BaseApplication.getAppContext().getString(R.string.store_blood_pressure_data);
        }
        else if (param.bloodGlucose != null) {
            mAPIName = BaseApplication.getAppContext().getString(R.string.store_blood_glucose_data);
        }
        else if (param.steps != null) {
            mAPIName = BaseApplication.getAppContext().getString(R.string.store_steps_roll_data);
            mfromDB = param.isUploaded();
            mGenDate = param.getGenDate();
            // This flag alone decides whether onRun deletes the steps backup after a successful
            // upload.
            mfromSteps = true;
        }
        else if (param.spO2 != null) {
            mAPIName = BaseApplication.getAppContext().getString(R.string.store_spo2_data);
        }
        else if (param.temperature != null) {
            mAPIName = BaseApplication.getAppContext().getString(R.string.store_temperature_data);
        }
        else if (param.sobriety != null) {
            mAPIName = BaseApplication.getAppContext().getString(R.string.store_drunk_level_data);
        }
        ap_token = param.getApToken();
        Access_token = param.getAccessToken();
        // One endpoint serves every measurement type; only the API name used in error reports
        // differs.
        mOKRequest = new OkHttpRequest(ApiUrls.getStorePhrDataWeb(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();
        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                ApiResponse response = new EmptyResponseD(result.body);
                Log.d("StoreAppPHRData", "ServerStorePHRData excetResult=" + response.isExecuteResult());
                if (response.isExecuteResult()) {
                    // onSuccess runs before the backup deletion, so listeners are told of success
                    // even if the deletion fails afterwards.
                    onSuccess(response.getExecuteState(), response.hasExecuteState(), true);
                    if (mfromSteps) {
                        // The backup is deleted only after the server confirms the upload; after a
                        // rejection or a transport failure it stays in place.
                        PhrDataStore.getInstance().deleteStepsBackup(mGenDate);
                    }
                } else {
                    // A server rejection passes null and true to onFail, whatever hasExecuteState
                    // says.
                    onFail(null, true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, response.getExecuteState() + "", response.getErrorMessage(), mAPIName);
                }
            } else {
                Log.d("StoreAppPHRData", "connection fail");
                // The HTTP status code becomes the failure payload, as in SaveStepsRollData.
                onFail(result.statusCode, false);
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }
        }
    }
}
