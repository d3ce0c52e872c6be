/*
 * Reads step statistics grouped by day over a date range and stores them in PhrDataStore. When the
 * server accepts and returns at least one record, onRun stores the records over whole days, from
 * midnight of start_date to the last second of end_date. It then passes the execute state to the
 * two-argument onSuccess. A server rejection calls onFail with null and true, and a transport
 * failure passes the HTTP status code with false.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.AbstractParam2;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.StepRecordResponse;

public class GetStepsStatisticsByDays extends BaseRequestQueue {
    /**
     * Dates without a time; onRun appends the start and end of day to them.
     */
    private String start_date;
    private String end_date;

    public GetStepsStatisticsByDays(int id, QueueType type, AbstractParam2 stepsStatisticsByDaysParam, String name) {
        super(id, type, name);
        throw null;
    }

    @Override
    public void onRun() {
        super.onRun();
        if (mOKRequest != null) {
            RequestResult mRequestResult = mOKRequest.execute();
            if (mRequestResult.isSuccess()) {
                StepRecordResponse res = new StepRecordResponse(mRequestResult.body);
                Log.d("StepsStatisticsByDays", "ServerStepsStatistics excetResult=" + res.isExecuteResult());

                if (res.isExecuteResult()) {

                    // An empty record list writes nothing for the range but still counts as
                    // success.
                    if (res.getRecords().size() > 0) {
                        // For example, start_date "D1" and end_date "D2" become the bounds "D1
                        // 00:00:00" and "D2 23:59:59", together with the literal "1" and an empty
                        // string.
                        PhrDataStore.getInstance().insertStepsStatistics(res.getRecords(), start_date + " 00:00:00", end_date + " 23:59:59", "1", "");
                    }

                    onSuccess(res.getExecuteState(), res.hasExecuteState());
                } else {
                    onFail(null, true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, res.getExecuteState() + "", res.getErrorMessage(), mAPIName);
                }
            } else {
                Log.d("StepsStatisticsByDays", "connection fail");
                // The HTTP status code is passed on to onFail, so failure handlers can see it.
                onFail(mRequestResult.statusCode, false);
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + mRequestResult.statusCode + " Message:" + mRequestResult.errorMessage, mAPIName);
            }
        }
    }
}
