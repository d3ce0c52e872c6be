/*
 * Queued request job for the user's registrations. onRun executes the prepared request, parses a
 * RegisterListResponse and, on success, hands its registrations to PhrDataStore as outpatient
 * schedules before calling onSuccess. Failures call onFail and send an error report labelled with
 * the API name.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.AbstractDataParam;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import config.AppConfig;
import app.phr.response.RegisterListResponse;

public class GetUserRegister extends BaseRequestQueue {

    public GetUserRegister(int priority, QueueType type, AbstractDataParam param, String tag) {
        super(priority, type, tag);
        // The AppConfig feature flag selects which of two string resources names the API in error
        // reports.
        if (AppConfig.isFeatureEnabled()) {
            mAPIName = BaseApplication.getAppContext().getString(2131886187);
        } else {
            mAPIName = BaseApplication.getAppContext().getString(2131886186);
        }
        throw null;
    }

    @Override
    public void onRun() {
        super.onRun();

        // Nothing runs, and no callback fires, while mOKRequest is null.
        if (mOKRequest != null) {
            // Execute query
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                RegisterListResponse response = new RegisterListResponse(result.body);
                if (response.isExecuteResult()) {
                    // Registrations are passed to the store as returned, with no null or empty
                    // check made here.
                    PhrDataStore.getInstance().insertOutPatientSchedules(response.getRegistrations());
                    onSuccess(result, response.hasExecuteState(), true);
                } else {
                    // A rejected reply fails with a null result and true, and is reported with its
                    // execute state as the error code.
                    onFail(null, true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, response.getExecuteState() + "", response.getErrorMessage(), mAPIName);
                }
            } else {
                Log.d("GetUserRegister", "connection fail");
                // A transport failure passes false instead and reports the code "APP" with the
                // HTTP status and error message.
                onFail(null, false);
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }

        }
    }
}
