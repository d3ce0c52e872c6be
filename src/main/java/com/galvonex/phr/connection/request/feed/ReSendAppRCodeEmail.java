/*
 * Asks the server to resend a notification email for an R-code and reports the outcome. The
 * constructor copies the tokens from a FamilyInviteParam and attaches the param's JSON to a POST
 * request. onRun first runs the base class's onRun, executes the request and parses the body as a
 * ReferralCodeRequest. On success it posts a ReSendEmailEvent carrying the returned code, then
 * passes the parsed response to onSuccess. On a server refusal it posts a failure event, calls
 * onFail and reports the error; a transport failure calls onFail and reports without posting any
 * event.
 */
package com.galvonex.phr.connection.request.feed;

import app.event.ReSendEmailEvent;

import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.FamilyInviteParam;

import app.phr.response.ReferralCodeRequest;
import app.api.PhrRequestService;

/**
 * 重送 RCode 通知信
 */
public class ReSendAppRCodeEmail extends BaseRequestQueue {


    public ReSendAppRCodeEmail(int id, QueueType queueType, FamilyInviteParam param, String params) {
        super(id, queueType, params);

        // Localized label identifying this call in error reports.
        mAPIName = BaseApplication.getAppContext().getString(R.string.server_text_notice_re_send_email);
        ap_token = param.getApToken();
        Access_token = param.getAccessToken();

        mOKRequest = new OkHttpRequest(ApiUrls.getReSendRcodeEmailUrl(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();

        // Nothing happens when no request was built: no event and no callback.
        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                // Held as the concrete type, because the success branch reads its code field,
                // which ApiResponse does not declare.
                ReferralCodeRequest apiResponse = new ReferralCodeRequest(result.body);
                Log.d("ReSendAppRCodeEmail", "ServerReSendRCodeEmail exectResult=" + apiResponse.isExecuteResult());
                if (apiResponse.isExecuteResult()) {

                    // The code from the reply travels to subscribers in the event; the failure
                    // event carries none.
                    EventBus.getDefault().post(new ReSendEmailEvent(true, apiResponse.code));
                    // The parsed response, not the raw RequestResult, is handed to onSuccess.
                    onSuccess(apiResponse, apiResponse.hasExecuteState(), true);

                } else {
                    EventBus.getDefault().post(new ReSendEmailEvent(false));
                    // A server refusal passes null with true, while a transport failure below
                    // passes null with false.
                    onFail(null, true);

                    //Report Error
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, "" + apiResponse.getExecuteState(), apiResponse.getErrorMessage(), mAPIName);
                }
            } else {
                Log.d("ReSendAppRCodeEmail", "connection fail");
                // The report sent after this uses "APP" as its state and formats the transport
                // details, e.g. "Code:500 Message:timeout".
                onFail(null, false);

                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }
        }
    }
}
