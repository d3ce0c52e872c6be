/*
 * Asks the server for the count of unread personal push messages and keeps it in PhrDataStore. The
 * constructor prepares a POST request carrying the token parameter's JSON. onRun executes it and
 * sorts the parsed RowCountResponse into three outcomes: an accepted result, an execute state of
 * 0, and any other rejection. Only the last of these counts as a failure and gets reported.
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
import com.galvonex.phr.connection.request.feed.param.AccessTokenParam3;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.RowCountResponse;

public class GetPersonalPushMessageCount extends BaseRequestQueue {

    public GetPersonalPushMessageCount(int id, QueueType type, AccessTokenParam3 accessTokenParam3, String name) {
        super(id, type, name);
        mAPIName = BaseApplication.getAppContext().getString(R.string.get_personal_push_msg_count);
        ap_token = accessTokenParam3.getApToken();
        Access_token = accessTokenParam3.getAccessToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getPersonalPushMessageCount(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(accessTokenParam3.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();
        if (mOKRequest != null) {
            RequestResult mRequestResult = mOKRequest.execute();
            if (mRequestResult.isSuccess()) {
                RowCountResponse res = new RowCountResponse(mRequestResult.body);
                Log.d("GetPersonalPushMsgCount", "GetPersonalPushMsgCount excetResult=" + res.isExecuteResult());

                if (res.isExecuteResult()) {
                    // The server's row count goes directly into the store.
                    PhrDataStore.getInstance().setUnReadPersonalNotificationCount(res.getRowCount());

                    onSuccess(mRequestResult, res.hasExecuteState(), true);
                } else if (res.getExecuteState() == 0) {
                    PhrDataStore.getInstance().setUnReadPersonalNotificationCount(0);

                    onSuccess(null, res.hasExecuteState(), true);
                } else {
                    // This branch is reached only when the execute result is false and the state
                    // is not 0.
                    onFail(null, true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, res.getExecuteState() + "", res.getErrorMessage(), mAPIName);
                }
            } else {
                Log.d("GetPersonalPushMsgCount", "connection fail");
                onFail(null, false);
                // Transport failures skip the store update, so the previous count stays in
                // PhrDataStore.
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + mRequestResult.statusCode + " Message:" + mRequestResult.errorMessage, mAPIName);
            }
        }
    }
}
