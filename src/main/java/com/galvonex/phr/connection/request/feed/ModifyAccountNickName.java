/*
 * Changes the account nickname on the server through a queued POST. Once the server accepts it,
 * the same nickname is written into PhrDataStore's member info. The constructor serializes the
 * NicknameParam, keeps both tokens for error reports and captures the nickname. onRun executes the
 * request, parses an EmptyResponseE and calls onSuccess with the nickname or onFail with null.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiResponse;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.NicknameParam;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.EmptyResponseE;

public class ModifyAccountNickName extends BaseRequestQueue {
    /**
     * Nickname captured at construction and used both for the local update and as the success
     * payload.
     */
    private String NickName;

    public ModifyAccountNickName(int priority, QueueType type, NicknameParam param, String tag) {
        super(priority, type, tag);
        mAPIName = BaseApplication.getAppContext().getString(2131886191);

        // param
        ap_token = param.getApToken();
        Access_token = param.getAccessToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getModifyAccountNicknameUrl(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
        NickName = param.getNickName();
    }

    @Override
    public void onRun() {
        super.onRun();

        if (mOKRequest != null) {
            // Execute query
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                ApiResponse response = new EmptyResponseE(result.body);
                Log.d("ModifyAccountNickName", "ServerModifyAccountNickName exectResult=" + response.isExecuteResult());
                // Local member info changes only after the server confirms, so a rejected or
                // failed request leaves the stored nickname as it was.
                if (response.isExecuteResult()) {
                    PhrDataStore.getInstance().updateMemberInfo(NickName);
                    onSuccess(NickName, response.hasExecuteState(), true);
                } else {
                    // Rejections pass the response's execute-state flag to onFail and report the
                    // state as the error code, so state 2 gives "2".
                    onFail(null, response.hasExecuteState());
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, response.getExecuteState() + "", response.getErrorMessage(), mAPIName);
                }

            } else {
                Log.d("ModifyAccountNickName", "connection fail");
                onFail(null, false);
                // Connection failures pass false and report the code "APP" with the HTTP status
                // and error message.
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }

        }
    }
}
