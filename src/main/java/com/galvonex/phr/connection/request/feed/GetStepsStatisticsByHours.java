/*
 * Reads hourly step statistics for a single day and stores them in PhrDataStore. When the server
 * accepts and returns records, the day given in tarage_date is stored as the span from its
 * midnight to 23:59:59, tagged with the literal "0". The execute state then goes to onSuccess with
 * a third argument of true. Rejections call onFail with null and true; transport failures call it
 * with the HTTP status and false, and are reported under "APP".
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.AbstractParamEight;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.StepRecordResponse;

public class GetStepsStatisticsByHours extends BaseRequestQueue {
    /**
     * The one date that supplies both the start and the end bound of the stored day.
     */
    private String tarage_date;

    public GetStepsStatisticsByHours(int id, QueueType type, AbstractParamEight stepsStatisticsByHoursParam, String name) {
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
                Log.d("StepsStatisticsByHours", "ServerStepsStatistics excetResult=" + res.isExecuteResult());

                if (res.isExecuteResult()) {

                    // No records means nothing is stored, but the response still counts as
                    // success.
                    if (res.getRecords().size() > 0) {
                        // For example, a tarage_date of "D" is stored from "D 00:00:00" to "D
                        // 23:59:59".
                        PhrDataStore.getInstance().insertStepsStatistics(res.getRecords(), tarage_date + " 00:00:00", tarage_date + " 23:59:59", "0", "");
                    }

                    onSuccess(res.getExecuteState(), res.hasExecuteState(), true);
                } else {
                    onFail(null, true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, res.getExecuteState() + "", res.getErrorMessage(), mAPIName);
                }
            } else {
                Log.d("StepsStatisticsByHours", "connection fail");
                // The raw HTTP status code, not null, is passed to onFail.
                onFail(mRequestResult.statusCode, false);
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + mRequestResult.statusCode + " Message:" + mRequestResult.errorMessage, mAPIName);
            }
        }
    }
}
