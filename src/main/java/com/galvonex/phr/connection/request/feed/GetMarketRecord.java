/*
 * Handles the market record query. On success it posts a FlagText with true and the returned mark
 * value on the default EventBus, then calls onSuccess. A server-side failure posts FlagText(false)
 * before onFail and reportError. A connection failure calls onFail and reportError but posts no
 * FlagText, so EventBus subscribers receive nothing in that case.
 */
package com.galvonex.phr.connection.request.feed;

import app.event.FlagText;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.AbstractParamFive;

import app.api.PhrRequestService;
import app.phr.response.MarkValueRequest;
import org.greenrobot.eventbus.EventBus;

public class GetMarketRecord extends BaseRequestQueue {

	public GetMarketRecord(int queue, QueueType queueType, AbstractParamFive param, String callBackTag) {
		super(queue, queueType, callBackTag);
		mAPIName = BaseApplication.getAppContext().getString(R.string.api_get_marketrecord);
		// 此建構子一律拋出 NullPointerException
		throw null;
	}

	@Override
	public void onRun() {
		super.onRun();
		if (mOKRequest != null) {
			RequestResult result = mOKRequest.execute();
			if (result.isSuccess()) {
				MarkValueRequest mRequest = new MarkValueRequest(result.body);
				Log.d("GetMarketRecord", "ServerGetMarketRecord exectResult=" + mRequest.isExecuteResult());
				if (mRequest.isExecuteResult()) {
					// The event is posted before onSuccess is called, so EventBus subscribers are
					// notified ahead of the queue callback.
					EventBus.getDefault().post(new FlagText(true, mRequest.getMarkValue()));
					onSuccess(result, mRequest.hasExecuteState(), true);
				} else {
					EventBus.getDefault().post(new FlagText(false));
					onFail(null, true);
					PhrRequestService.getInstance().reportError(ap_token, Access_token, "" + mRequest.getExecuteState(), mRequest.getErrorMessage(), mAPIName);
				}
			} else {
				Log.d("GetMarketRecord", "connection fail");
				// Unlike the server-failure branch, no FlagText is posted here; only the queue
				// callback and the error report signal the failure.
				onFail(null, false);
				PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
			}
		}
	}
}
