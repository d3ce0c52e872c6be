/*
 * Queued request that posts the access tokens as JSON to fetch the latest brief symptom rating
 * scale answers. On success the five ratings are saved in PhrDataStore under
 * "lastBriefSymptomRatingScaleResult", in the order nervous, distressed, depressed, behind others,
 * sleep difficulty. onSuccess then receives the raw RequestResult. onFail receives true for a
 * server-side failure and false for a connection failure, and both cases go to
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
import com.galvonex.phr.connection.request.feed.param.ApTokenAccessParam;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.BriefSymptomRatingRequest;

public class GetLastBriefSymptomRatingScaleResult  extends BaseRequestQueue
{

	public GetLastBriefSymptomRatingScaleResult(int queue, QueueType queueType, ApTokenAccessParam param, String callBackTag)
	{
		super(queue, queueType, callBackTag);
		mAPIName = BaseApplication.getAppContext().getString(R.string.api_get_lastbriefrs);
		ap_token = param.getApToken();
		Access_token = param.getAccessToken();
		mOKRequest = new OkHttpRequest(ApiUrls.getLastBriefSymptomRatingScaleResultUrl(), OkHttpRequest.RequestType.POST);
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
				BriefSymptomRatingRequest mRequest = new BriefSymptomRatingRequest(result.body);
				Log.d("BriefResult", "ServerPHRData excetResult=" + mRequest.isExecuteResult());

				if (mRequest.isExecuteResult())
				{
					// The five values are positional, so swapping two arguments changes which
					// rating lands in which slot of the saved entry.
					PhrDataStore.getInstance().savePreference("lastBriefSymptomRatingScaleResult",
							mRequest.getFeelingNervous(), mRequest.getFeelingDistressed(),
							mRequest.getFeelingDepressed(), mRequest.getFeelingBehindOthers(),
							mRequest.getDifficultSleep());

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
				Log.d("BriefResult", "connection fail");
				onFail(null, false);
				// The report's state is "APP" and its message joins status and error text; for
				// example, status 500 with error "timeout" gives "Code:500 Message:timeout".
				PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
			}
		}
	}
}
