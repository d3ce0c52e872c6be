/*
 * Uploads image data for recognition and broadcasts the blood pressure values the server reads
 * from it. The constructor copies only the access token from the ImageUploadParam and attaches the
 * param's JSON to a POST request. onRun first runs the base class's onRun, executes the request
 * and parses the reply as a BloodPressureRecognitionRequest. On success it posts a BpDataEvent
 * with systolic, diastolic, pulse, value and id, then calls onSuccess. On a server refusal it
 * posts a failure event, calls onFail and reports the error; a transport failure calls onFail and
 * reports without posting any event.
 */
package com.galvonex.phr.connection.request.feed;

import app.event.BpDataEvent;

import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.ImageUploadParam;

import app.phr.response.BloodPressureRecognitionRequest;
import app.api.PhrRequestService;

/**
 * 上傳圖片辨識資料
 */
public class RecognizePHRDataImage extends BaseRequestQueue {

    public RecognizePHRDataImage(int id, QueueType queueType, ImageUploadParam param, String params) {
        super(id, queueType, params);

        // Localized label used as the API name in error reports.
        mAPIName = BaseApplication.getAppContext().getString(R.string.server_text_notice_recognize_image);
        // ap_token is not assigned here, so the error reports send whatever value the base class
        // holds for it.
        Access_token = param.getAccessToken();

        mOKRequest = new OkHttpRequest(ApiUrls.getPhrDataImageUrl(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();

        // When no request exists, no event is posted, so subscribers waiting for a BpDataEvent
        // receive nothing.
        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                // Kept as the concrete type because the success branch reads the recognized
                // readings through its getters.
                BloodPressureRecognitionRequest apiResponse = new BloodPressureRecognitionRequest(result.body);
                Log.d("RecognizePHRDataImage", "ServerRecognizePHRDataImage exectResult=" + apiResponse.isExecuteResult());
                if (apiResponse.isExecuteResult()) {
                    // All five readings are copied into the event before onSuccess runs, so
                    // subscribers get the values first.
                    EventBus.getDefault().post(new BpDataEvent(true, apiResponse.getSystolic(), apiResponse.getDiastolic(), apiResponse.getPulse(), apiResponse.getValue(), apiResponse.getId()));
                    onSuccess(result, apiResponse.hasExecuteState(), true);
                } else {
                    EventBus.getDefault().post(new BpDataEvent(false));
                    // A server refusal calls onFail with null and true, without the raw result.
                    onFail(null, true);

                    //Report Error
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, "" + apiResponse.getExecuteState(), apiResponse.getErrorMessage(), mAPIName);
                }
            } else {
                Log.d("RecognizePHRDataImage", "connection fail");
                // The report after this formats the transport details, e.g. "Code:500
                // Message:timeout", under the "APP" state.
                onFail(null, false);

                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }
        }
    }
}
