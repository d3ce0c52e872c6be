/*
 * Registers the user with the CTAPI epidemic notification service and stores the credentials it
 * returns. The constructor copies the tokens from a UserProfileParam and attaches the param's JSON
 * to a POST request. onRun first runs the base class's onRun, executes the request and parses the
 * reply as a UserTokenRequest. On success it writes the returned utoken and uuid into
 * PreferenceManager, then calls onSuccess. Failures post no events; a server refusal and a
 * transport failure both call onFail with null and send an error report.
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
import com.galvonex.phr.connection.request.feed.param.UserProfileParam;
import com.galvonex.phr.manager.PreferenceManager;

import app.phr.response.UserTokenRequest;
import app.api.PhrRequestService;

/**
 * 連結「疫情ＣＴＡＰＩ通知」註冊使用者
 */
public class RegisterCtapiUser extends BaseRequestQueue {

    public RegisterCtapiUser(int id, QueueType queueType, UserProfileParam param, String params) {
        super(id, queueType, params);

        // Localized label naming this API in error reports.
        mAPIName = BaseApplication.getAppContext().getString(R.string.server_text_notice_connect_epidemic);
        ap_token = param.getApToken();
        Access_token = param.getAccessToken();

        // The body is serialized once; onRun sends exactly what was attached here.
        mOKRequest = new OkHttpRequest(ApiUrls.getRegisterCtapiUser(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();

        // A null request leaves the stored epidemic credentials untouched and calls no callback.
        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                UserTokenRequest apiResponse = new UserTokenRequest(result.body);
                Log.d("RegisterCtapiUser", "ServerRegisterCtapiUser excetResult=" + apiResponse.isExecuteResult());
                if (apiResponse.isExecuteResult()) {
                    // Both values are stored before onSuccess, so code run from onSuccess can
                    // already read them from PreferenceManager.
                    PreferenceManager.getInstance().setEpidemicUtoken(apiResponse.getUtoken());
                    PreferenceManager.getInstance().setEpidemicUuid(apiResponse.getUuid());
                    onSuccess(result, apiResponse.hasExecuteState(), true);
                } else {
                    // A refusal passes null and true, so the reply's execute state does not reach
                    // onFail.
                    onFail(null, true);

                    //Report Error
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, "" + apiResponse.getExecuteState(), apiResponse.getErrorMessage(), mAPIName);
                }
            } else {
                Log.d("RegisterCtapiUser", "connection fail");
                // A transport failure passes null and false; the report after it formats the
                // details, e.g. "Code:500 Message:timeout".
                onFail(null, false);

                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }
        }
    }
}
