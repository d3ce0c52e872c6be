/*
 * Request for storing a list of PHR data, built on the same queue base as the other feed requests.
 * onRun executes mOKRequest, parses the body as a BlankResponse and calls onSuccess with the raw
 * result when the server accepts the call. A rejection calls onFail with null and true, then
 * reports the execute state and error message. A transport failure calls onFail with null and
 * false and reports the HTTP code. Both server-reached branches return right away.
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
import com.galvonex.phr.connection.request.feed.param.StorePhrDataListParam;

import app.api.PhrRequestService;
import app.phr.response.BlankResponse;

public class StorePhrDataList extends BaseRequestQueue {

    private String tag;

    private boolean showStepsToast;
    private int isUserInputSteps = -1;

    public StorePhrDataList(int priority, QueueType type, StorePhrDataListParam param, String threadName) {
        super(priority, type, threadName);
        mAPIName = BaseApplication.getAppContext().getString(R.string.store_phr_data_list);
        // Construction always fails; no request is built
        throw new NullPointerException();
    }

    @Override
    public void onRun() {
        super.onRun();
        // The null guard makes onRun do nothing when no request object exists.
        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();

            if (result.isSuccess()) {
                ApiResponse response = new BlankResponse(result.body);
                Log.d("StorePhrDataList", "StorePhrDataList excetResult=" + response.isExecuteResult());
                if (response.isExecuteResult()) {

                    onSuccess(result, response.hasExecuteState(), true);
                    // Nothing follows this if-else yet, so these returns change nothing now; they
                    // only matter if code is added after the block.
                    return;
                } else {
                    // The execute state is logged before onFail so that rejections can be traced
                    // in logcat.
                    Log.d("StorePhrDataList", "StorePhrDataList exectureState = " + response.getExecuteState());
                    onFail(null, true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, response.getExecuteState() + "", response.getErrorMessage(), mAPIName);
                    return;
                }

            } else {
                Log.d("StorePhrDataList", "connection fail");
                // No result goes to onFail here; the HTTP status code reaches only the error
                // report.
                onFail(null, false);
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }
        }
    }
}
