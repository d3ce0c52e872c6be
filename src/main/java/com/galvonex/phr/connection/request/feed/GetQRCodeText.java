/*
 * Fetches QR code text from the server and hands that string to onSuccess as the result. onRun
 * judges success by the text alone: a non-null, non-empty QR string counts as success whatever the
 * response's execute result says. Both failure paths pass an empty string to onFail instead of
 * null. The second argument is true when a response was parsed and false when the transport
 * failed. Every failure is also reported through PhrRequestService.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.AbstractParamSix;

import app.api.PhrRequestService;
import app.phr.response.QrCodeResponse;

public class GetQRCodeText extends BaseRequestQueue {

    public GetQRCodeText(int id, QueueType type, AbstractParamSix qrCodeTextParam, String name) {
        super(id, type, name);
        mAPIName = BaseApplication.getAppContext().getString(R.string.get_qrcode_text);
        throw null;
    }

    @Override
    public void onRun() {
        super.onRun();
        if (mOKRequest != null) {
            RequestResult mRequestResult = mOKRequest.execute();
            if (mRequestResult.isSuccess()) {
                QrCodeResponse qrCodeResponse = new QrCodeResponse(mRequestResult.body);
                Log.d("GetQRCodeText", "GetQRCodeText QRCode Text =" + qrCodeResponse.getQrCode());
                // For example, a null or "" QR string takes the failure path, which reports the
                // response's execute state and error message.
                if (qrCodeResponse.getQrCode() != null && qrCodeResponse.getQrCode().length() > 0) {
                    // The QR text itself is passed as the result, not the RequestResult or the
                    // parsed response.
                    onSuccess(qrCodeResponse.getQrCode(), qrCodeResponse.hasExecuteState(), true);
                } else {
                    Log.d("GetQRCodeText", "get QRCode text fail");
                    onFail("", true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, qrCodeResponse.getExecuteState() + "", qrCodeResponse.getErrorMessage(), mAPIName);
                }
            } else {
                Log.d("GetQRCodeText", "connection fail");
                onFail("", false);
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + mRequestResult.statusCode + " Message:" + mRequestResult.errorMessage, mAPIName);
            }
        }
    }
}
