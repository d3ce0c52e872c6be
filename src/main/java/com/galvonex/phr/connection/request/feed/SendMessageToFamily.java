/*
 * Queued POST that sends a message described by a SendMessageToFamilyParam, serialized as JSON.
 * onRun parses the body as EmptyResponseB and looks only at its execute result. When the call is
 * accepted, the raw result goes to onSuccess. When it is rejected, onFail gets no result, and the
 * execute state and error message are reported. On a transport failure, onFail gets false and the
 * HTTP status code and error message are reported.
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
import com.galvonex.phr.connection.request.feed.param.SendMessageToFamilyParam;

import app.api.PhrRequestService;
import app.phr.response.EmptyResponseB;

public class SendMessageToFamily extends BaseRequestQueue {

    public SendMessageToFamily(int priority, QueueType type, SendMessageToFamilyParam param, String threadName) {
        super(priority, type, threadName);
        mAPIName = BaseApplication.getAppContext().getString(R.string.send_message_to_family);
        ap_token = param.getApToken();
        // Both tokens are copied so that either failure branch can attach them to reportError.
        Access_token = param.getAccessToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getSendMessageToFamilyUrl(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();
        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                ApiResponse response = new EmptyResponseB(result.body);
                Log.d("SendMessageToFamily", "ServerModifyNickNameForMainID excetResult=" + response.isExecuteResult());
                if (response.isExecuteResult()) {
                    // The second argument to onSuccess is whether the body held an execute state,
                    // not the execute result itself.
                    onSuccess(result, response.hasExecuteState(), true);
                } else {
                    // Unlike SaveHealthResult, this rejection branch passes no result and always
                    // passes true, whatever hasExecuteState says.
                    onFail(null, true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, response.getExecuteState() + "", response.getErrorMessage(), mAPIName);
                }
            } else {
                Log.d("SendMessageToFamily", "connection fail");
                onFail(null, false);
                // The state field is the literal "APP" here, which keeps transport failures apart
                // from server states that come from a parsed body.
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }
        }
    }
}
