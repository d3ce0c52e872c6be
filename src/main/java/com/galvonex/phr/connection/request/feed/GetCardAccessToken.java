/*
 * Describes a network-bound job for the birbit job queue that reports its outcome through the
 * default EventBus. The constructor sets the queue parameters and reads the API name from a string
 * resource. onSuccess and onFail each post a QueueFinishedEvent carrying the queue type and a
 * payload, and log writes debug output that includes the priority and queue type.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.feed.param.EmptyBaseParam;

import org.greenrobot.eventbus.EventBus;
import config.AppConfig;
import app.event.QueueFinishedEvent;

public class GetCardAccessToken extends Job {

    private int mPriority;
    private QueueType mQueueType;
    private String mAPIName = "";

    private String ap_token = "";

    public GetCardAccessToken(final int priority, final QueueType queueType, EmptyBaseParam param, String singleId) {
        // persist keeps the job stored across app restarts. requireNetwork holds it until a
        // connection exists. The queue-type tag lets jobs of one queue be found or cancelled
        // together, and the single id lets the queue treat jobs that share it as one instance.
        super(new Params(priority)
                .persist()
                .requireNetwork()
                .addTags(queueType.toString())
                .setSingleId(singleId));
        mPriority = priority;
        mQueueType = queueType;
        mAPIName = BaseApplication.getAppContext().getString(R.string.api_card_token);
        // Construction always fails with a NullPointerException.
        throw null;
    }

    protected void log(String msg) {
        // Nothing is logged unless AppConfig.debugMode is on.
        if (AppConfig.debugMode)
            Log.d("DeBug", getClass().getSimpleName() + " mPriority = " + mPriority + ", mQueueType = " + mQueueType.toString() + " " + msg);
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() {

    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }

    /**
     * Success and failure post the same event type with the same fields; they differ only in the
     * two boolean flags, which are true here and false in onFail.
     */
    protected void onSuccess(Object object) {
        EventBus.getDefault().post(new QueueFinishedEvent(true, mQueueType, object, true));
    }

    protected void onFail(Object object) {
        EventBus.getDefault().post(new QueueFinishedEvent(false, mQueueType, object, false));
    }
}
