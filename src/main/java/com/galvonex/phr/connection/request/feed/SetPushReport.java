/*
 * Queued PUT that reports a push message for a device to the device-management endpoint. The URL
 * template receives the device ID and the device number, in that order. The constructor adds the
 * key and bearer headers, passes osPlatform as a URL parameter and sends pushId as an entity.
 * onRun judges the outcome by transport success alone and parses no body; failures are logged and
 * reported with the HTTP status code.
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
import com.galvonex.phr.connection.request.feed.param.SetPushReportParam;

import java.util.Formatter;

import app.api.PhrRequestService;

public class SetPushReport extends BaseRequestQueue {

    public SetPushReport(int priority, QueueType type, SetPushReportParam param, String threadName) {
        super(priority, type, threadName);
        mAPIName = BaseApplication.getAppContext().getString(R.string.set_push_report);

        StringBuilder builder = new StringBuilder();
        Formatter formatter = new Formatter(builder);
        // The Formatter arguments are positional, so the template's first placeholder receives the
        // device ID and the second the device number; swapping them changes the path.
        formatter.format(ApiUrls.getEmmDeviceMessageUrl(), param.getDeviceId(), param.getDeviceNo());
        formatter.close();
        mRequest = new BaseRequest(builder.toString(), BaseRequest.RequestType.PUT);
        mRequest.addHeader("x-api-key", "YOUR_API_KEY");
        mRequest.addHeader("Authorization", "Bearer " + param.getApToken());
        mRequest.addUrlParameter("osPlatform", "Android");
        // pushId goes in as an entity here, while SetPushDelete sends it as a URL parameter.
        mRequest.addEntity("pushId", param.getPushId());
    }

    @Override
    public void onRun() {
        super.onRun();
        if (mRequest != null) {
            RequestResult result = mRequest.execute();

            if (result.isSuccess()) {
                // The flag is always true, because this branch runs only when isSuccess returned
                // true.
                onSuccess(result, result.isSuccess(), true);
            }
            else {
                Log.d("SetPushReport", "connection fail");
                onFail(null, false);
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }
        }
    }
}
