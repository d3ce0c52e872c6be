/*
 * Queued request job for the menu endpoint. After the base onRun, onRun executes mOKRequest
 * synchronously when it is set and parses the body as a MenuXmlRequest. It signals success without
 * storing anything, leaving the menu content in the request result handed to onSuccess.
 */
package com.galvonex.phr.connection.request.feed;

import app.api.PhrRequestService;
import app.phr.response.MenuXmlRequest;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.AbstractParamOne2;

//取得Menu
public class GetAppMenu extends BaseRequestQueue {
    /**
     * Token passed to reportError on both failure paths.
     */
    private String ap_token;

    public GetAppMenu(int sortType, QueueType queueType, AbstractParamOne2 p, String queueId) {
        super(sortType, queueType, queueId);

        // API label for error reports.
        mAPIName = BaseApplication.getAppContext().getString(R.string.api_get_chmenu);
        throw null;
    }

    @Override
    public void onRun() {
        super.onRun();
        // Without a built request there is nothing to execute, so the job returns without calling
        // onSuccess or onFail.
        if (mOKRequest == null)
            return;

        RequestResult requestResult = mOKRequest.execute();
        if (requestResult.isSuccess()) {
            MenuXmlRequest object = new MenuXmlRequest(requestResult.body);
            Log.d("GetAppMenu", "ServerMenu exectResult=" + object.isExecuteResult());
            // Only the execute result decides success. There is no state-0 shortcut, so every
            // failed reply is reported.
            if (object != null && object.isExecuteResult()) {
                this.onSuccess(requestResult, object.hasExecuteState(), true);
            } else {
                this.onFail(null, true);
                PhrRequestService.getInstance().reportError(ap_token, Access_token, object.getExecuteState() + "", object.getErrorMessage(), mAPIName);
            }
        } else {
            Log.d("GetAppMenu", "connection fail");
            // Transport failure passes false to onFail, while a server-side failure passes true.
            this.onFail(null, false);
            PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + requestResult.statusCode + " Message:" + requestResult.errorMessage, mAPIName);
        }
    }
}
