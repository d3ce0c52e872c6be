/*
 * Fetches drug license information with a queued POST request and passes a successful result to
 * the rest of the app as an EpidemicRecord on the default EventBus. The constructor builds the
 * request from a DrugCodeParam and keeps its access token for error reports. onRun sends the
 * request later, on the queue's schedule, and ends in one of three outcomes: the server accepts,
 * the server rejects, or the HTTP call fails. Only acceptance posts an event. Both failures are
 * reported through PhrRequestService.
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
import com.galvonex.phr.connection.request.feed.param.DrugCodeParam;

import app.api.PhrRequestService;
import org.greenrobot.eventbus.EventBus;
import app.event.EpidemicRecord;
import app.phr.response.DrugLicenseResponse;

public class AccessDrugLicenseInfo extends BaseRequestQueue {


    public AccessDrugLicenseInfo(int key,
                                 QueueType type,
                                 DrugCodeParam param,
                                 String callerName) {

        super(key, type, callerName);

        // The label comes from string resources and is also the last argument of each error
        // report, so a report names the call that failed.
        mAPIName = BaseApplication.getAppContext().getString(R.string.loading_drug_license_info);
        Access_token = param.getAccessToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getAccessDrugLicenseInfo(), OkHttpRequest.RequestType.POST);
        // The whole param goes into the JSON body; nothing is sent until onRun executes the
        // request.
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        // The base class's run step happens before the request goes out.
        super.onRun();

        // If no request was built, onRun returns without calling onSuccess or onFail.
        if(mOKRequest != null){
            RequestResult result = mOKRequest.execute();
            if(result.isSuccess()){
                DrugLicenseResponse response = new DrugLicenseResponse(result.body);
                Log.d("AccessDrugLicenseInfo", "ServerAccessDrugLicenseInfo exectResult=" + response.isExecuteResult());

                // A body that parsed but is flagged as not executed counts as a server rejection,
                // not a connection failure.
                if(response.isExecuteResult()){
                    // The event carries the license from the response and is posted before
                    // onSuccess is called.
                    EpidemicRecord event = new EpidemicRecord(true, response.getLicense());
                    EventBus.getDefault().post(event);
                    onSuccess(result, response.hasExecuteState(), true);
                }else{
                    // True marks a server rejection here; the connection-failure branch below
                    // passes false instead.
                    onFail(null, true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, response.getExecuteState() + "",response.getErrorMessage(),mAPIName);
                }
            }else{
                Log.d("AccessDrugLicenseInfo", "connection fail");
                onFail(null, false);
                // Example: status 500 with error message "timeout" is reported with code "APP" and
                // the text "Code:500 Message:timeout".
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:"+result.statusCode+" Message:"+result.errorMessage, mAPIName);
            }
        }
    }
}
