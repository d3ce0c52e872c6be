/*
 * Reads monthly step statistics over a date range and stores them in PhrDataStore with the literal
 * "2" and an empty string. The API name, used for error reports, depends on
 * AppConfig.isSinglePatientMode, which picks one of two string resources. When the server accepts,
 * onRun stores any returned records and passes the execute state to onSuccess. Rejections and
 * transport failures call onFail and are reported, and a transport failure also passes the HTTP
 * status code.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.AbstractParamTwo2;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.StepRecordResponse;

import config.AppConfig;

public class GetStepsStatisticsByMonth extends BaseRequestQueue {
    /**
     * Range bounds, passed to the store exactly as given, with no time of day appended.
     */
    private String start_date;
    private String end_date;

    public GetStepsStatisticsByMonth(int id, QueueType type, AbstractParamTwo2 stepsStatisticsByMonthParam, String name) {
        super(id, type, name);
        // The single-patient mode flag chooses which API name resource goes into the error
        // reports.
        mAPIName = BaseApplication.getAppContext().getString(AppConfig.isSinglePatientMode() ? R.string.get_steps_statistics_by_month_for_single_patient : R.string.get_steps_statistics_by_month);
        throw null;
    }

    @Override
    public void onRun() {
        super.onRun();
        if (mOKRequest != null) {
            RequestResult mRequestResult = mOKRequest.execute();
            if (mRequestResult.isSuccess()) {
                StepRecordResponse res = new StepRecordResponse(mRequestResult.body);
                Log.d("StepsStatisticsByMonth", "ServerStepsStatistics excetResult=" + res.isExecuteResult());

                if (res.isExecuteResult()) {

                    if (res.getRecords().size() > 0) {
                        // Unlike the day and hour variants, the dates are not widened to the start
                        // and end of a day before they are stored.
                        PhrDataStore.getInstance().insertStepsStatistics(res.getRecords(), start_date, end_date, "2", "");
                    }

                    onSuccess(res.getExecuteState(), res.hasExecuteState(), true);
                } else {
                    onFail(null, true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, res.getExecuteState() + "", res.getErrorMessage(), mAPIName);
                }
            } else {
                Log.d("StepsStatisticsByMonth", "connection fail");
                // The HTTP status code goes to onFail, and false marks the failure as a transport
                // failure rather than a server rejection.
                onFail(mRequestResult.statusCode, false);
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + mRequestResult.statusCode + " Message:" + mRequestResult.errorMessage, mAPIName);
            }
        }
    }
}
