/*
 * Posts a MarkParam to the market-record modification endpoint as a queued job. Besides the
 * base-class callbacks, it broadcasts the server's answer as a ModifyMarketRecordEvent on the
 * default EventBus. The constructor serializes the param and keeps the access token. onRun
 * executes the request, parses an EmptyResponseS and, for a parsed reply, posts the event before
 * calling onSuccess or onFail.
 */
package com.galvonex.phr.connection.request.feed;

import app.event.ModifyMarketRecordEvent;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiResponse;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.MarkParam;

import app.api.PhrRequestService;
import org.greenrobot.eventbus.EventBus;
import app.phr.response.EmptyResponseS;

public class ModifyMarketRecord extends BaseRequestQueue {

    public ModifyMarketRecord(int priority, QueueType type, MarkParam param, String tag) {
        super(priority, type, tag);
        mAPIName = BaseApplication.getAppContext().getString(2131886193);

        Access_token = param.getAccessToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getModifyMarketRecord(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();

        // With no request object, neither an event nor a callback is produced.
        if (mOKRequest != null) {
            // Execute query
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                ApiResponse response = new EmptyResponseS(result.body);
                Log.d("ModifyMarketRecord", "ServerModifyMarketRecord exectResult=" + response.isExecuteResult());
                if (response.isExecuteResult()) {
                    // The event carries true on success and false on a rejection, and it is posted
                    // before the matching callback runs.
                    EventBus.getDefault().post(new ModifyMarketRecordEvent(true));
                    onSuccess(result, response.hasExecuteState(), true);
                } else {
                    EventBus.getDefault().post(new ModifyMarketRecordEvent(false));
                    // A rejection fails with null and true and reports the execute state as the
                    // error code.
                    onFail(null, true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, response.getExecuteState() + "", response.getErrorMessage(), mAPIName);
                }

            } else {
                // A connection failure posts no event, so EventBus subscribers hear only about
                // replies that were parsed. Only onFail and the error report follow.
                Log.d("ModifyMarketRecord", "connection fail");
                onFail(null, false);
                // The code "APP" is paired with a message such as "Code:502 Message:Bad Gateway".
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }

        }
    }
}
