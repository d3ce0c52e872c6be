/*
 * Registers a family member, then stores the submitted email and broadcasts the server's reply.
 * The constructor copies the tokens and email from a ProfileParam and attaches the param's JSON to
 * a POST request. onRun first runs the base class's onRun, executes the request and parses the
 * reply as a FamilyRandoResponse. On success it saves the email under the returned family id in
 * PhrDataStore, then posts a RegisterFamilyEvent carrying the returned random number and family
 * id, then calls onSuccess. A server refusal posts a failure event, calls onFail and reports; a
 * transport failure calls onFail and reports without any event.
 */
package com.galvonex.phr.connection.request.feed;

import app.event.RegisterFamilyEvent;

import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.ProfileParam;

import app.phr.response.FamilyRandoResponse;
import app.api.PhrDataStore;
import app.api.PhrRequestService;

/**
 * 加入家人-註冊家人並取得推薦碼與家人編號
 */
public class RegisterAppFamilyMembers extends BaseRequestQueue {

    /**
     * Captured at construction because the reply provides the family id but not the email, and
     * both are needed when the email is saved.
     */
    private String email;

    public RegisterAppFamilyMembers(int id, QueueType queueType, ProfileParam param, String params) {
        super(id, queueType, params);

        // Localized label that identifies this API in error reports.
        mAPIName = BaseApplication.getAppContext().getString(R.string.server_text_notice_invite_by_family);
        ap_token = param.getApToken();
        Access_token = param.getAccessToken();

        mOKRequest = new OkHttpRequest(ApiUrls.getRegisterChtFamilyMembers(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());

        // Read after the request body is built; only the success branch uses it, to key the saved
        // email by the returned family id.
        email = param.getEmail();
    }

    @Override
    public void onRun() {
        super.onRun();

        // With no request object, nothing is stored, posted or reported.
        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();
            if (result.isSuccess()) {
                FamilyRandoResponse apiResponse = new FamilyRandoResponse(result.body);
                Log.d("RegisterFamilyMembers", "ServerRegisterFamilyMembers exectResult=" + apiResponse.isExecuteResult());
                if (apiResponse.isExecuteResult()) {

                    // Saved before the event is posted, so a subscriber handling the event can
                    // already look up the email by family id.
                    PhrDataStore.getInstance().saveRegisterEmail(apiResponse.familyId, email);
                    EventBus.getDefault().post(new RegisterFamilyEvent(true, apiResponse.randoNumber, apiResponse.familyId));

                    // The parsed response, not the raw result, is handed to onSuccess.
                    onSuccess(apiResponse, apiResponse.hasExecuteState(), true);
                } else {
                    EventBus.getDefault().post(new RegisterFamilyEvent(false));
                    // A server refusal passes null with true, in contrast to null with false on a
                    // transport failure.
                    onFail(null, true);

                    //Report Error
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, "" + apiResponse.getExecuteState(), apiResponse.getErrorMessage(), mAPIName);
                }
            } else {
                Log.d("RegisterFamilyMembers", "connection fail");
                // The report after this uses "APP" as its state, e.g. "Code:500 Message:timeout".
                onFail(null, false);

                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
            }
        }
    }
}
