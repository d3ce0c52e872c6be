/*
 * Queued request that posts an event log as JSON and announces the outcome on the default EventBus
 * as a ConfigFlags event rather than through onSuccess or onFail. The constructor copies the
 * tokens, the event name and the enabled flag out of EventParam, so onRun can use them after the
 * request body is built. After execution, each branch posts a ConfigFlags carrying the event name
 * and that flag. Failures are also reported through PhrRequestService.reportError.
 */
package com.galvonex.phr.connection.request.feed;

import app.event.ConfigFlags;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.EventParam;

import app.api.PhrRequestService;
import app.phr.response.TimeStampRequest;
import org.greenrobot.eventbus.EventBus;

public class GetEventLogApp  extends BaseRequestQueue {
	/**
	 * Event name echoed in each posted ConfigFlags, so subscribers can match the answer to the
	 * event that was logged.
	 */
	private String event;
	/**
	 * Copied from EventParam.isEnabled and passed unchanged into every ConfigFlags this class
	 * posts.
	 */
	private boolean showStepsToast = false;

	public GetEventLogApp(int queue, QueueType queueType, EventParam param, String callBackTag) {
		super(queue, queueType, callBackTag);
		mAPIName = BaseApplication.getAppContext().getString(R.string.api_post_eventlogapp);
		// Kept on the base fields because reportError sends them when the call fails.
		ap_token = param.getApToken();
		Access_token = param.getAccessToken();
		event = param.getEvent();
		showStepsToast = param.isEnabled();
		mOKRequest = new OkHttpRequest(ApiUrls.getGetEventLog(), OkHttpRequest.RequestType.POST);
		mOKRequest.addJsonString(param.toJson());
	}

	@Override
	public void onRun() {
		super.onRun();
		if (mOKRequest != null) {
			RequestResult result = mOKRequest.execute();
			if (result.isSuccess()) {
				TimeStampRequest mRequest = new TimeStampRequest(result.body);
				Log.d("GetEventLogApp", "ServerGetEventLogApp excetResult=" + mRequest.isExecuteResult());
				if (mRequest.isExecuteResult()) {
					// On success the subscriber receives the server's timestamp, time result and
					// error message along with the event name.
					EventBus.getDefault().post(new ConfigFlags(true, event, mRequest.getTimeStamp(), mRequest.getTimeResult(), mRequest.getErrorMessage(), showStepsToast));
				} else {
					EventBus.getDefault().post(new ConfigFlags(false, event, mRequest.getTimeStamp(), mRequest.getTimeResult(), mRequest.getErrorMessage(), showStepsToast));
					PhrRequestService.getInstance().reportError(ap_token, Access_token, "" + mRequest.getExecuteState(), mRequest.getErrorMessage(), mAPIName);
				}
			} else {
				Log.d("GetEventLogApp", "connection fail");
				// Without a response there is no timestamp or time result, so the shorter
				// ConfigFlags constructor is used.
				EventBus.getDefault().post(new ConfigFlags(false, event, showStepsToast));
				PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
			}
		}
	}
}
