/*
 * Requests time-series PHR measurements by POSTing a PhrQueryParam and parsing the reply into a
 * MeasureListResponse. The constructor prepares the request and keeps the access token for error
 * reports, and onRun executes it when the queue runs this entry. Both server outcomes post an
 * event and then call onSuccess or onFail. A failed HTTP call posts nothing and is only passed to
 * onFail and the error report.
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
import com.galvonex.phr.connection.request.feed.param.PhrQueryParam;

import app.api.PhrRequestService;
import org.greenrobot.eventbus.EventBus;
import event.AccessTimeSeriesPhrDataEvent;
import app.phr.response.MeasureListResponse;

/**
 * Queued request for time-series PHR data. Results reach listeners as an
 * AccessTimeSeriesPhrDataEvent whose first argument says whether the server accepted the query.
 */
public class AccessTimeSeriesPHRData extends BaseRequestQueue {


    public AccessTimeSeriesPHRData(int key,
                                   QueueType type,
                                   PhrQueryParam param,
                                   String callerName) {

        super(key, type, callerName);
        // The resource label names this call in the error reports sent from onRun.
        mAPIName = BaseApplication.getAppContext().getString(R.string.loading_time_series);
        Access_token = param.getAccessToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getAccessTimeSeriesPhRDataUrl(), OkHttpRequest.RequestType.POST);
        // The query param is serialized once here and reused each time onRun executes the request.
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();

        // If no request was built, no event, callback or report happens.
        if(mOKRequest != null){
            RequestResult result = mOKRequest.execute();
            if(result.isSuccess()){
                MeasureListResponse response = new MeasureListResponse(result.body);
                Log.d("AccessTimeSeriesPHRData", "ServerAccessTimeSeriesPHRData exectResult=" + response.isExecuteResult());

                if(response.isExecuteResult()){
                    // The measurement items are taken from the parsed response and posted before
                    // onSuccess runs.
                    AccessTimeSeriesPhrDataEvent event = new AccessTimeSeriesPhrDataEvent(true, response.getItems());
                    EventBus.getDefault().post(event);
                    onSuccess(result, response.hasExecuteState(), true);
                }else{
                    // A rejection still posts an event, with false and whatever items the response
                    // holds, so listeners hear about this case before onFail runs.
                    AccessTimeSeriesPhrDataEvent event = new AccessTimeSeriesPhrDataEvent(false, response.getItems());
                    EventBus.getDefault().post(event);
                    onFail(null, true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, response.getExecuteState() + "",response.getErrorMessage(),mAPIName);
                }
            }else{
                // No event is posted on this path, so a listener that waits only for the event
                // gets no signal when the connection fails.
                Log.d("AccessTimeSeriesPHRData", "connection fail");
                onFail(null, false);
                // Example: status 503 with message "unavailable" becomes code "APP" and text
                // "Code:503 Message:unavailable".
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:"+result.statusCode+" Message:"+result.errorMessage, mAPIName);
            }
        }
    }
}
