/*
 * Fetches the user's organ report and passes the outcome both to EventBus subscribers and to the
 * queue's success or failure callbacks. The constructor builds a POST request whose body is the
 * token parameter's JSON. onRun, which the queue runs later, executes that request and parses the
 * body into a ServerGetOrganReport. Whenever the server answers, an OrganReportEvent is posted,
 * and it carries the reports only on success. On a transport failure no event is posted and the
 * failure goes to PhrRequestService instead.
 */
package com.galvonex.phr.connection.request.feed;

import event.OrganReportEvent;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.TokenSimpleParam;
import com.galvonex.phr.connection.request.feed.resultObject.ServerGetOrganReport;

import app.api.PhrRequestService;

import org.greenrobot.eventbus.EventBus;

public class GetOrganReport extends BaseRequestQueue {

    /**
     * Builds the whole request up front so that onRun needs only mOKRequest; the parameter's
     * access token is kept for error reports.
     */
    public GetOrganReport(int id, QueueType type, TokenSimpleParam organReportParam, String name) {
        super(id, type, name);
        mAPIName = BaseApplication.getAppContext().getString(R.string.get_organ_report);
        Access_token = organReportParam.getAccessToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getGetOrganReport(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(organReportParam.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();
        if (mOKRequest != null) {
            // isSuccess covers only the transport result; the server's own verdict is checked
            // separately through isExecuteResult below.
            RequestResult mRequestResult = mOKRequest.execute();
            if (mRequestResult.isSuccess()) {
                ServerGetOrganReport response = new ServerGetOrganReport(mRequestResult.body);
                Log.d("GetOrganReport", "ServerGetOrganReport exectResult=" + response.isExecuteResult());
                if (response.isExecuteResult()) {
                    EventBus.getDefault().post(new OrganReportEvent(true, response.getReports()));
                    onSuccess(mRequestResult, response.hasExecuteState(), true);
                } else {
                    // On a server-side rejection, subscribers get a failure event without reports,
                    // and onFail gets true because a response did arrive.
                    EventBus.getDefault().post(new OrganReportEvent(false));
                    onFail(null, true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, response.getExecuteState() + "", response.getErrorMessage(), mAPIName);
                }
            } else {
                Log.d("AccessDrugLicenseInfo", "connection fail");
                onFail(null, false);
                // A transport failure is reported under the code "APP", with a message built from
                // the HTTP status and the error text; for example, status 500 with "timeout"
                // becomes "Code:500 Message:timeout".
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + mRequestResult.statusCode + " Message:" + mRequestResult.errorMessage, mAPIName);
            }
        }
    }
}
