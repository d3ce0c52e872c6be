/*
 * Queued request that posts the session tokens as JSON to the points query URL. On success it
 * stores the member points, expiring points and expiry date in PhrDataStore under "hamiPoint",
 * then calls onSuccess. A server-side failure and a connection failure both call onFail with a
 * null payload, differing only in the boolean. Both failures are also reported through
 * PhrRequestService.reportError.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.SessionTokenParam2;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.PointBalanceRequest;

/**
 * 取得HAMI Point
 */

public class GetHamiPoint extends BaseRequestQueue
{

	public GetHamiPoint(int queue, QueueType queueType, SessionTokenParam2 param, String callBackTag)
	{
		super(queue, queueType, callBackTag);
		mAPIName = BaseApplication.getAppContext().getString(R.string.api_get_hamipoint);
		ap_token = param.getApToken();
		Access_token = param.getAccessToken();
		mOKRequest = new OkHttpRequest(ApiUrls.getAddHamiPointQuery(), OkHttpRequest.RequestType.POST);
		mOKRequest.addJsonString(param.toJson());
	}

	@Override
	public void onRun()
	{
		super.onRun();
		if (mOKRequest != null)
		{
			RequestResult result = mOKRequest.execute();
			if (result.isSuccess())
			{
				Log.d("GetHamiPoint","resultString = " + result.body);
				PointBalanceRequest mRequest = new PointBalanceRequest(result.body);
				if (mRequest.isExecuteResult())
				{
					// The store is written before onSuccess, so anything reacting to success
					// already finds the new balance saved.
					PhrDataStore.getInstance().savePreference("hamiPoint", mRequest.getMemberPoints(),
							mRequest.getExpirePoints(),
							mRequest.getExpireDate());
					// The raw RequestResult is passed on, not the parsed PointBalanceRequest.
					onSuccess(result, mRequest.hasExecuteState(), true);
				}
				else
				{
					onFail(null, true);
					PhrRequestService.getInstance().reportError(ap_token, Access_token, "" + mRequest.getExecuteState(), mRequest.getErrorMessage(), mAPIName);
				}
			}
			else
			{
				Log.d("GetHamiPoint", "connection fail");
				onFail(null, false);
				PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
			}
		}
	}
}
