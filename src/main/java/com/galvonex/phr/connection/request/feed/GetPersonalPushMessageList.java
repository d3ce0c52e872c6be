/*
 * Fetches the user's personal push message list and mirrors it into PhrDataStore. The constructor
 * takes both tokens from the RecordParam, prepares a POST request to the push message list URL and
 * sends the parameter's JSON. On an accepted response, onRun either inserts the messages or clears
 * the stored ones, then calls onSuccess. A rejection or a transport failure calls onFail and
 * reports through PhrRequestService.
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
import com.galvonex.phr.connection.request.feed.param.RecordParam;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.MessageListResponse;

public class GetPersonalPushMessageList extends BaseRequestQueue {
    /**
     * The log tag comes from the class name, so it follows a rename.
     */
    public static final String TAG = GetPersonalPushMessageList.class.getSimpleName();

    public GetPersonalPushMessageList(int id, QueueType type, RecordParam recordParam, String name) {
        super(id, type, name);
        mAPIName = BaseApplication.getAppContext().getString(R.string.get_personal_push_msg_list);
        ap_token = recordParam.getApToken();
        Access_token = recordParam.getAccessToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getPersonalPushMessageList(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(recordParam.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();
        if (mOKRequest != null) {
            RequestResult mRequestResult = mOKRequest.execute();
            if (mRequestResult.isSuccess()) {
                MessageListResponse res = new MessageListResponse(mRequestResult.body);
                Log.d(TAG, "GetPersonalPushList excetResult=" + res.isExecuteResult());

                if (res.isExecuteResult()) {
                    // A null or empty list clears the stored push messages, so an answer with no
                    // messages leaves nothing behind locally; a non-empty list is inserted.
                    if (res.getMessages() != null && res.getMessages().size() > 0) {
                        PhrDataStore.getInstance().insertPushMessages(res.getMessages());
                    } else {
                        PhrDataStore.getInstance().clearPushMessages();
                    }

                    onSuccess(mRequestResult, res.hasExecuteState(), true);
                } else {
                    // The raw result and the response's hasExecuteState flag go to onFail here,
                    // rather than a null and a fixed true.
                    onFail(mRequestResult, res.hasExecuteState());
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, res.getExecuteState() + "", res.getErrorMessage(), mAPIName);
                }
            } else {
                Log.d(TAG, "connection fail");
                onFail(null, false);
                // The failure is reported under the code "APP", with the HTTP status and error
                // message in a combined text.
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + mRequestResult.statusCode + " Message:" + mRequestResult.errorMessage, mAPIName);
            }
        }
    }

}
