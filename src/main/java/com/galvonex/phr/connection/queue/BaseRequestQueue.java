/*
 * Base for network jobs run by the Android job queue: the constructor builds persistent,
 * network-requiring parameters tagged with the queue type and keyed by a single id, and onRun
 * stamps the start time. Subclasses report their outcome through an onSuccess or onFail overload,
 * which logs the elapsed time and posts a QueueFinishedEvent on the default EventBus for
 * subscribers. A thrown exception is retried until the third run, after which the job is
 * cancelled.
 */
package com.galvonex.phr.connection.queue;

import app.event.QueueFinishedEvent;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import app.util.AppUtils;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.galvonex.phr.connection.request.BaseRequest;
import com.galvonex.phr.connection.request.OkHttpRequest;

public class BaseRequestQueue extends Job {
    protected BaseRequest mRequest;
    protected OkHttpRequest mOKRequest;



    private int mPriority;
    private QueueType mQueueType;
    /**
     * Stays zero until onRun sets it.
     */
    private long apiStartTime = 0;
    protected String mAPIName = "";
    protected String ap_token = "";
    protected String Access_token = "";

    /**
     * The overloads differ only in the extra payload put on the event; the queue type fixed at
     * construction travels with every event so listeners can tell queues apart.
     */
    protected void onFail(Object apiTag, boolean isCacheRend) {
        AppUtils.doNothing("API", this.getClass().getSimpleName(), "API Fail --- use " + getDuration() + " ms.");
        EventBus.getDefault().post(new QueueFinishedEvent(false, mQueueType, apiTag, isCacheRend));
    }

    protected void onSuccess(Object apiTag, boolean isCacheRend) {
        AppUtils.doNothing("API", this.getClass().getSimpleName(), "API Success --- use " + getDuration() + " ms.");
        EventBus.getDefault().post(new QueueFinishedEvent(true, mQueueType, apiTag, isCacheRend));
    }

    protected void onFail(Object apiTag, boolean isCacheRend, String monitorMsg) {
        AppUtils.doNothing("API", this.getClass().getSimpleName(), "API Fail --- use " + getDuration() + " ms.");
        EventBus.getDefault().post(new QueueFinishedEvent(false, mQueueType, apiTag, isCacheRend, monitorMsg));
    }

    protected void onSuccess(Object apiTag, boolean isCacheRend, String monitorMsg) {
        AppUtils.doNothing("API", this.getClass().getSimpleName(), "API Success --- use " + getDuration() + " ms.");
        EventBus.getDefault().post(new QueueFinishedEvent(true, mQueueType, apiTag, isCacheRend, monitorMsg));
    }

    protected void onSuccess(Object apiTag, boolean isCacheRend, boolean hasSystemRecord) {
        AppUtils.doNothing("API", this.getClass().getSimpleName(), "API Success --- use " + getDuration() + " ms.");
        EventBus.getDefault().post(new QueueFinishedEvent(true, mQueueType, apiTag, isCacheRend, hasSystemRecord));
    }

    protected BaseRequestQueue(int priority, QueueType queueType, String identifier) {
        // The tag is the queue type's string form, so jobs of one type can be found or cancelled
        // by tag; setSingleId keeps a second job with the same identifier from being queued
        // alongside a waiting one.
        super(new Params(priority).persist().requireNetwork().addTags(queueType.toString()).setSingleId(identifier));

        mPriority = priority;
        mQueueType = queueType;
    }

    /**
     * Before onRun runs the start time is 0, so the result is the current epoch time rather than
     * an elapsed span.
     */
    public long getDuration() {
        return System.currentTimeMillis() - apiStartTime;
    }


    protected void log(String message) {
        Log.d("DeBug", getClass().getSimpleName() + " mPriority = " + mPriority + ", mQueueType = " + mQueueType.toString() + " "
                + message);
    }


    @Override
    public void onAdded() {
        log("onAdded");
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        log("onCancel cancelReason = " + cancelReason);
    }

    @Override
    public void onRun() {
        log("onRun");
        // Set after logging, so the time reported by onSuccess or onFail is measured from this
        // point.
        apiStartTime = System.currentTimeMillis();
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {

        log("shouldReRunOnThrowable runCount = " + runCount);
        // runCount includes the failing attempt: runs 1 and 2 return RETRY, run 3 returns CANCEL,
        // and the passed maxRunCount is not consulted here.
        if (runCount == 3) {

            return RetryConstraint.CANCEL;
        }

        return RetryConstraint.RETRY;
    }

}
