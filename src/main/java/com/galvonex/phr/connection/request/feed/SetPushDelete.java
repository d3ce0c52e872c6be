/*
 * Queued DELETE that removes one push registration from the device-management endpoint, using
 * BaseRequest rather than OkHttpRequest. The constructor builds the URL by formatting a template
 * with the device ID, adds the key and bearer headers, and passes pushId as a URL parameter. onRun
 * treats any transport success as success and parses no body. A transport failure is reported with
 * the HTTP status code.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.BaseRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.SetPushDeleteParam;

import java.util.Formatter;

import app.api.PhrRequestService;

public class SetPushDelete extends BaseRequestQueue {

    public SetPushDelete(int priority, QueueType type, SetPushDeleteParam param, String threadName) {
        super(priority, type, threadName);
        mAPIName = BaseApplication.getAppContext().getString(R.string.set_push_delete);
        StringBuilder builder = new StringBuilder();
        Formatter formatter = new Formatter(builder);
        // Formatter fills the template's placeholders in order from the one argument; a template
        // with a second %s placeholder would throw MissingFormatArgumentException here.
        formatter.format(ApiUrls.getEmmDeviceUrl(), param.getDeviceId());
        // Closing the Formatter leaves the StringBuilder readable, so builder.toString() below
        // still returns the formatted URL.
        formatter.close();
        mRequest = new BaseRequest(builder.toString(), BaseRequest.RequestType.DELETE);
        mRequest.addHeader("x-api-key", "YOUR_API_KEY");
        // The bearer value is the ap token, which goes only into this header; the inherited token
        // fields are not assigned in this constructor.
        mRequest.addHeader("Authorization", "Bearer " + param.getApToken());
        mRequest.addUrlParameter("pushId", param.getPushId());
    }

    @Override
    public void onRun() {
        super.onRun();
        if (mRequest != null) {
            RequestResult result = mRequest.execute();

            if (result.isSuccess()) {
                // The flag passed is always true, because this branch runs only when isSuccess
                // returned true.
                onSuccess(result, result.isSuccess(), true);
            }
            else {
                Log.d("SetPushDelete", "connection fail");
                onFail(null, false);
                // reportError receives the inherited ap_token and Access_token fields, which this
                // class never assigns.
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }
        }
    }
}
