/*
 * Verifies a mobile one-time password with the server and, on success, stores the returned access
 * token locally. The constructor builds a POST from the OtpVerifyParam. onRun executes it
 * synchronously, parses a LoginTokenResponse, and treats a non-empty access token as the sign of
 * success rather than the execute result. The token is saved with its expiry and with the user
 * account as serial number before onSuccess is called. Otherwise onFail receives the server's
 * execute state and an error report is sent.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.OtpVerifyParam;
import com.galvonex.phr.manager.FirebaseLogManager;

import org.apache.commons.lang3.StringUtils;

import app.phr.response.LoginTokenResponse;

public class VerifyMobileOtp extends BaseRequestQueue {

    public VerifyMobileOtp(int mId, QueueType mQueueType, OtpVerifyParam otpVerifyParam, String tag) {
        super(mId, mQueueType, tag);
        mAPIName = BaseApplication.getAppContext().getString(R.string.api_app_verifyMobileOtp);
        // Only the AP token comes from the parameter. The error reports below pass Access_token as
        // the base class holds it.
        ap_token = otpVerifyParam.getApToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getVerifyMobileOtp(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(otpVerifyParam.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();
        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                LoginTokenResponse response = new LoginTokenResponse(result.body);
                Log.d("VerifyMobileOtp", "VerifyMobileOtp excetResult=" + response.isExecuteResult());

                // Success depends on the token alone. A reply with a false execute result but a
                // non-empty token still counts as success.
                if (response.getAccessToken() != null && response.getAccessToken().length() > 0) {
                    // If the account is missing, serialNumber stays empty and the token is still
                    // saved.
                    String serialNumber = "";
                    if (StringUtils.isNotEmpty(response.getUserAccount())) {
                        serialNumber = response.getUserAccount();
                    } else {
                        // A missing account is logged and flushed, but it does not stop the login.
                        FirebaseLogManager.getInstance().log("(VerifyMobileOtp) SN = empty or null");
                        FirebaseLogManager.getInstance().flush();
                    }
                    // The token is stored under the key "access_token", together with its expiry
                    // and the serial number.
                    PhrDataStore.getInstance().savePreference("access_token", response.getAccessToken(), response.getExpires(), serialNumber);
                    // This calls the two-argument onSuccess, unlike the other requests in this
                    // package.
                    onSuccess(result, response.hasExecuteState());
                } else {
                    // The execute state itself is passed instead of a result object. The flag true
                    // marks that the server replied.
                    onFail(response.getExecuteState(), true);
                    // --- Error report ---------------------------------------------
                    PhrRequestService.getInstance().reportError(ap_token, Access_token,
                            response.getExecuteState() + "", response.getErrorMessage(), mAPIName);
                    // --------------------------------------------------------------
                }
            } else {
                Log.d("VerifyMobileOtp", "connection fail");
                onFail(null, false);

                // --- Error report ---------------------------------------------
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP",
                        "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
                // --------------------------------------------------------------
            }
        }
    }
}
