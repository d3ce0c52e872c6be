/*
 * Queued POST that stores a list of measurements from a PhrDataParam. When the list holds step
 * data, it also tells Google Fit sync listeners the outcome through the default EventBus. The
 * constructor reads the toast and last-sync flags from the filter and decides step mode from the
 * first tag. onRun always calls onSuccess or onFail first and then posts a GoogleFitSyncEvent, but
 * only in step mode. Unlike the other feed requests here, no failure is sent to reportError.
 */
package com.galvonex.phr.connection.request.feed;

import app.event.GoogleFitSyncEvent;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiResponse;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.PhrDataParam;

import org.apache.commons.lang3.StringUtils;

import app.phr.response.MeasurementHistoryResponse;
import org.greenrobot.eventbus.EventBus;

public class StoreMeasureListData extends BaseRequestQueue {

    /**
     * This comes from the filter's tag flag and goes into each GoogleFitSyncEvent this request
     * posts.
     */
    private final boolean needToShowToast;
    /**
     * This comes from the filter's data flag and goes on to the sync event unchanged.
     */
    private boolean notToSetLastSyncTime;
    /**
     * Step mode is decided once, in the constructor; onRun only reads it.
     */
    private boolean isFromStep = false;

    public StoreMeasureListData(int priority, QueueType type, PhrDataParam filter, String threadName) {
        super(priority, type, threadName);
        mAPIName = BaseApplication.getAppContext().getString(R.string.store_measure_list_data);
        ap_token = filter.getApToken();
        Access_token = filter.getAccessToken();
        needToShowToast = filter.isTagFlag();
        notToSetLastSyncTime = filter.isDataFlag();
        // Only the first tag counts: ["StepManual","Weight"] turns step mode on, but
        // ["Weight","Steps"] does not.
        if (filter.getTags() != null && filter.getTags().size() >= 1) {
            // The cast throws ClassCastException if the first tag is not a CharSequence.
            CharSequence tag = (CharSequence) filter.getTags().get(0);
            // equalsAny is case-sensitive, so "steps" does not match.
            if (StringUtils.equalsAny(tag, "Steps", "StepManual")) {
                isFromStep = true;
            }
        }
        mOKRequest = new OkHttpRequest(ApiUrls.getStoreMeasureListData(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(filter.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();
        if (mOKRequest != null) {
            RequestResult result = mOKRequest.execute();

            if (result.isSuccess()) {
                ApiResponse response = new MeasurementHistoryResponse(result.body);
                Log.d("StoreMeasureListData", "StoreMeasureListData execResult=" + response.isExecuteResult());
                if (response.isExecuteResult()) {
                    onSuccess(result, response.hasExecuteState(), true);
                    if (isFromStep) {
                        // The first argument, true, marks that the server was reached; the last
                        // argument, false, marks that this is not the special error.
                        EventBus.getDefault().post(new GoogleFitSyncEvent(true, needToShowToast, notToSetLastSyncTime, false));
                    }
                } else {
                    onFail(null, true);
                    if (isFromStep) {
                        // State -7 is passed on as a special connection error
                        EventBus.getDefault().post(new GoogleFitSyncEvent(true, needToShowToast, notToSetLastSyncTime, response.getExecuteState() == -7));
                    }
                }
            } else {
                Log.d("StoreMeasureListData", "connection fail");
                onFail(null, false);
                if (isFromStep) {
                    // The first argument is false only here, which marks a transport failure to
                    // sync listeners.
                    EventBus.getDefault().post(new GoogleFitSyncEvent(false, needToShowToast, notToSetLastSyncTime, false));
                }
            }
        }
    }
}
