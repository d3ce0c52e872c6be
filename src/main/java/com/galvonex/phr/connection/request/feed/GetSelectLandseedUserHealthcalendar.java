/*
 * Fetches health calendar notifications for a date range and stores them through
 * PhrDataStore.insertCalendar. The constructor copies both tokens from the DateRangeParam and
 * builds a POST request with the parameter's JSON. onRun hands the parsed
 * NotificationListResponse, not the raw result, to onSuccess. A server rejection calls onFail with
 * true and a transport failure calls it with false, and both are reported with the API name.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.DateRangeParam;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.NotificationListResponse;

public class GetSelectLandseedUserHealthcalendar extends BaseRequestQueue {
    /**
     * These private fields hold the tokens that the constructor copies and that the error reports
     * in onRun use.
     */
    private String ap_token;
    private String Access_token;

    public GetSelectLandseedUserHealthcalendar(int id, QueueType type, DateRangeParam dateRangeParam, String name) {
        super(id, type, name);
        mAPIName = BaseApplication.getAppContext().getString(2131886176);
        ap_token = dateRangeParam.getApToken();
        Access_token = dateRangeParam.getAccessToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getSelectLandseedUserHealthCalendar(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(dateRangeParam.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();
        if (mOKRequest != null) {
            RequestResult mRequestResult = mOKRequest.execute();
            if (mRequestResult.isSuccess()) {
                NotificationListResponse res = new NotificationListResponse(mRequestResult.body);

                // Only an accepted execute result leads to storing; after a rejection, the
                // calendar data in the store is left as it was.
                if (res.isExecuteResult()) {
                    PhrDataStore.getInstance().insertCalendar(res.getNotifications());

                    // Success handlers receive the parsed response object, so they can read the
                    // notification list directly.
                    onSuccess(res, res.hasExecuteState(), true);
                } else {
                    Log.d("GetPartnerUserCalendar", "result fail");
                    onFail(null, true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, res.getExecuteState() + "", res.getErrorMessage(), mAPIName);
                }
            } else {
                Log.d("GetPartnerUserCalendar", "connection fail");
                onFail(null, false);
                // The error code is the literal "APP", and the HTTP status and error text are
                // combined into the message.
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + mRequestResult.statusCode + " Message:" + mRequestResult.errorMessage, mAPIName);
            }
        }
    }
}
