/*
 * Queued POST that registers the device for push on the device-management endpoint, with a
 * DeviceInfoParam serialized as JSON. After a transport success onRun parses an ApiResult and
 * treats a body status of 200 or 201 as registered, recording that in PreferenceManager. A
 * transport failure clears that flag and is reported. Listeners learn the outcome through
 * onSuccess or onFail.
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
import com.galvonex.phr.connection.request.feed.param.DeviceInfoParam;
import com.galvonex.phr.manager.PreferenceManager;

import app.api.PhrRequestService;
import app.phr.response.ApiResult;

public class SetPushRegistration extends BaseRequestQueue {

    public SetPushRegistration(int priority, QueueType type, DeviceInfoParam param, String threadName) {
        super(priority, type, threadName);
        mAPIName = BaseApplication.getAppContext().getString(R.string.set_push_registration);

        mRequest = new BaseRequest(ApiUrls.getEmmDevicesUrl(), BaseRequest.RequestType.POST);
        mRequest.addHeader("x-api-key", "YOUR_API_KEY");
        // The bearer value is the device ID, unlike SetPushDelete and SetPushReport, which send
        // the ap token.
        mRequest.addHeader("Authorization", "Bearer " + param.getDeviceId());
        // osPlatform goes as a URL parameter, while the device details travel in the JSON body
        // added next.
        mRequest.addUrlParameter("osPlatform", "Android");

        mRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();
        if (mRequest != null) {
            RequestResult result = mRequest.execute();

            if (result.isSuccess()) {
                // The status checked below comes from the parsed body, not from the HTTP status
                // line.
                ApiResult response = new ApiResult(result.body);
                Log.d("SetPushRegistration", "(result) " + result.body);
                Log.d("SetPushRegistration", "ServerPushRegistration Status=" + response.getStatus() + " Message=" + response.getMessage());

                // For a body status of 201 the flag is set to true. For 400 the flag is left as it
                // was, not cleared, and onSuccess still runs with false.
                if (response.getStatus() == 200 || response.getStatus() == 201) {
                    PreferenceManager.getInstance().setPushRegistrationStatus(true);
                }

                // onSuccess runs for every transport success; its second argument says whether
                // registration really succeeded.
                onSuccess(result, response.getStatus() == 200 || response.getStatus() == 201, true);
            }
            else {
                // Only a transport failure clears the stored registration flag.
                PreferenceManager.getInstance().setPushRegistrationStatus(false);
                Log.d("SetPushRegistration", "connection fail");
                onFail(null, false);
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }
        }
    }
}
