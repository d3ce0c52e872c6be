/*
 * Queued request that fetches the entries for one Top5 header and writes them into the local
 * health bank store. The constructor keeps the header id, code, name and access name from
 * Top5HeaderParam, because onRun needs them after the request body has been serialized. A
 * successful answer with at least one item goes through PhrDataStore.insertHealthBankItems, tagged
 * with those values. A missing or empty item list still ends in onSuccess; failures go to onFail
 * and reportError.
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
import com.galvonex.phr.connection.request.feed.param.Top5HeaderParam;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.TopFiveResponse;

public class GetMODHealthBankTop5Data extends BaseRequestQueue
{
	/**
	 * From getHeaderName; passed to insertHealthBankItems with each batch of items.
	 */
	private String NameTW = "";
	/**
	 * From getHeaderCode; passed last to insertHealthBankItems, after NameTW.
	 */
	private String NameEN = "";
	private String accessPHRName = "";
	/**
	 * From getTop5HeaderId; passed to insertHealthBankItems and logged with the row count.
	 */
	private int mainId;

	public GetMODHealthBankTop5Data(int queue, QueueType queueType, Top5HeaderParam param, String callBackTag)
	{
		super(queue, queueType, callBackTag);
		mainId = param.getTop5HeaderId();
		NameEN = param.getHeaderCode();
		NameTW = param.getHeaderName();
		accessPHRName = param.getAccessPhrName();

		mAPIName = BaseApplication.getAppContext().getString(R.string.api_mod_top5data);
		ap_token = param.getApToken();
		Access_token = param.getAccessToken();
		mOKRequest = new OkHttpRequest(ApiUrls.getAccessMyHealthBankTop5DataUrl(), OkHttpRequest.RequestType.POST);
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
				TopFiveResponse mRequest = new TopFiveResponse(result.body);
				Log.d("Top5DataRequest", "ServerHealthBankTop5Data excetResult=" + mRequest.isExecuteResult());
				if (mRequest.isExecuteResult())
				{
					if (mRequest.getItems() != null && mRequest.getItems().size() > 0)
					{
						// insertHealthBankItems returns a row count that is only written to the
						// debug log; nothing checks it.
						int rows = PhrDataStore.getInstance().insertHealthBankItems(mRequest.getItems(), accessPHRName,
								mainId, NameTW, NameEN);
						Log.d("###","Top5DataRequest insertHealthBank mainId:" + mainId + " rows:" + rows);
					}
					// This two-argument onSuccess omits the trailing true that several of the
					// other requests pass.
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
				Log.d("Top5DataRequest", "connection fail");
				onFail(null, false);
				PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
			}
		}
	}
}
