/*
 * Handles the intro XML query. onRun executes the prepared request and parses the body into an
 * AppIntroResponse2. When the server reports success with non-empty intro data, the same string
 * goes to five PhrDataStore methods in turn: parsePlans, parseDisclaimerMod, saveGroups,
 * saveContactTel2 and saveContactPhrInfo. Null or empty intro data still ends in onSuccess without
 * any store update from this call. Server and connection failures call onFail and reportError.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.AbstractParam;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.AppIntroResponse2;

public class GetModIntroXML extends BaseRequestQueue
{

	public GetModIntroXML(int queue, QueueType queueType, AbstractParam param, String callBackTag)
	{
		super(queue, queueType, callBackTag);
		mAPIName = BaseApplication.getAppContext().getString(R.string.api_get_modintroxml);
		// 此建構子一律拋出 NullPointerException
		throw null;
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
				AppIntroResponse2 mRequest = new AppIntroResponse2(result.body);
				if (mRequest.isExecuteResult())
				{
					// Each of the five store calls receives the whole intro string from
					// getIntroData; none is given the output of another.
					if (mRequest.getIntroData() != null && mRequest.getIntroData().length() > 0)
					{
						PhrDataStore.getInstance().parsePlans(mRequest.getIntroData());
						PhrDataStore.getInstance().parseDisclaimerMod(mRequest.getIntroData());
						PhrDataStore.getInstance().saveGroups(mRequest.getIntroData());
						PhrDataStore.getInstance().saveContactTel2(mRequest.getIntroData());
						PhrDataStore.getInstance().saveContactPhrInfo(mRequest.getIntroData());
					}
					// This two-argument onSuccess omits the trailing true that some of the other
					// requests pass.
					onSuccess(result, mRequest.hasExecuteState());
				}
				else
				{
					onFail(null, true);
					PhrRequestService.getInstance().reportError(ap_token, Access_token, "" + mRequest.getExecuteState(), mRequest.getErrorMessage(), mAPIName);
				}
			}
			else
			{
				Log.d("GetModIntroXML", "connection fail");
				onFail(null, false);
				PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
			}
		}
	}
}
