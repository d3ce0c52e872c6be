/*
 * Runs a queued POST to clear all PHR info state and maps the reply onto the base-class callbacks.
 * onRun executes the request only if one exists, parses the body as an EmptyResponseO and checks
 * its executed flag. A rejection passes the raw result and the state flag to onFail, and a
 * connection failure passes null and false. Neither failure is sent to PhrRequestService; each is
 * only logged and passed to onFail.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiResponse;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.AbstractParamOne;

import app.phr.response.EmptyResponseO;

public class DeleteAllPhrInfoState extends BaseRequestQueue {


    public DeleteAllPhrInfoState(int key,
                                 QueueType type,
                                 AbstractParamOne param,
                                 String callerName) {

        super(key, type, callerName);

        // The resource label identifies this call.
        mAPIName = BaseApplication.getAppContext().getString(R.string.loading_delete_all_phr_info);
        throw null;
    }

    @Override
    public void onRun() {
        super.onRun();

        // If no request exists, onRun does nothing beyond the base-class step.
        if(mOKRequest != null){
            RequestResult result = mOKRequest.execute();
            if(result.isSuccess()){
                ApiResponse response = new EmptyResponseO(result.body);
                Log.d("DeleteAllPhrInfoState", "DeleteAllPhrInfoState excetResult=" + response.isExecuteResult());

                if (response.isExecuteResult()) {
                    // Success is decided by the executed flag alone; the body carries no payload.
                    onSuccess(result, response.hasExecuteState(), true);
                }else{
                    // The raw result and the state flag reach onFail, so the caller can inspect
                    // the server's answer.
                    onFail(result, response.hasExecuteState());
                }
            }else{
                Log.d("DeleteAllPhrInfoState", "connection fail");
                // Only a log line and the callback follow; nothing is reported to
                // PhrRequestService.
                onFail(null, false);
            }
        }
    }
}
