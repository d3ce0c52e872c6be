/*
 * Queued login request job. The constructor posts the login parameters to the member OTPW
 * endpoint, and after the base onRun, onRun executes the request synchronously and parses an
 * IdentityUserNameRequest. On success it hands the identity user name to the two-argument
 * onSuccess rather than the request result. Server failures call onFail with null and are
 * reported, and transport failures call onFail with the literal "-99".
 */
package com.galvonex.phr.connection.request.feed;

import app.api.PhrRequestService;
import app.phr.response.IdentityUserNameRequest;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.LoginParam2;

//OneID直接登入
public class GetCHTMemberOTPW extends BaseRequestQueue {

    public GetCHTMemberOTPW(int sortType, QueueType queueType, LoginParam2 p, String queueId) {
        super(sortType, queueType, queueId);

        // Uses the api_phr_login label, which reportError receives as the API name.
        mAPIName = BaseApplication.getAppContext().getString(R.string.api_phr_login);
        mOKRequest = new OkHttpRequest(com.galvonex.phr.connection.request.ApiUrls.getGetChtMemberOtpw(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(p.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();
        if (mOKRequest == null)
            return;

        RequestResult requestResult = mOKRequest.execute();
        if (requestResult.isSuccess()) {
            IdentityUserNameRequest object = new IdentityUserNameRequest(requestResult.body);
            // Although the log text says Token, the line prints the boolean execute result.
            Log.d("GetCHTMemberOTPW", "ServerGetCHTMemberOTPW Token=" + object.isExecuteResult());
            if (object != null && object.isExecuteResult()) {
                // The caller receives only the user name string, not the full response or request
                // result.
                this.onSuccess(object.getIdentityUserName(), object.hasExecuteState());
            } else {
                this.onFail(null, true);
                PhrRequestService.getInstance().reportError(ap_token, Access_token, object.getExecuteState() + "", object.getErrorMessage(), mAPIName);
            }
        } else {
            Log.d("GetCHTMemberOTPW", "connection fail");
            // Transport failure passes the string -99 with false, while a server-side failure
            // passes null with true, so the callback can tell the two apart.
            this.onFail("-99", false);
            PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + requestResult.statusCode + " Message:" + requestResult.errorMessage, mAPIName);
        }
    }
}
