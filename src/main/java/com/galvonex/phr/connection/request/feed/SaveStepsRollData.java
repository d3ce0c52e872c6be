/*
 * Request for the step-roll endpoint, built on the same queue base as the other feed requests. Its
 * onRun executes mOKRequest, reads the body as EmptyResponseA, and hands the server's execute
 * state, not the raw RequestResult, to onSuccess. On a transport failure it gives the HTTP status
 * code to onFail. Each kind of failure is reported through PhrRequestService under the API name
 * taken from resources.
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
import com.galvonex.phr.connection.request.feed.param.AbstractParamSeven;

import app.api.PhrRequestService;
import app.phr.response.EmptyResponseA;

public class SaveStepsRollData extends BaseRequestQueue {

    public SaveStepsRollData(int priority, QueueType type, AbstractParamSeven param, String threadName) {
        super(priority, type, threadName);

        mAPIName = BaseApplication.getAppContext().getString(R.string.save_steps_roll_data);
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
                ApiResponse response = new EmptyResponseA(result.body);
                Log.d("SaveStepsRollData", "ServerSaveStepsRollData excetResult=" + response.isExecuteResult());
                if (response.isExecuteResult()) {
                    // The execute state is the payload given to onSuccess here, so a listener
                    // receives the server's state value rather than the response body.
                    onSuccess(response.getExecuteState(), response.hasExecuteState(), true);
                } else {
                    // The second argument is always true on a server rejection, whether or not the
                    // body carried an execute state.
                    onFail(null, true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, response.getExecuteState() + "", response.getErrorMessage(), mAPIName);
                }
            } else {
                Log.d("SaveStepsRollData", "connection fail");
                // The HTTP status code becomes the failure payload, e.g. 503, so a listener can
                // react to the code without the result object.
                onFail(result.statusCode, false);
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }
        }
    }
}
