/*
 * Handles the Top5 header query. onRun executes the prepared request and parses the body into a
 * Top5HeaderResponse. For each header returned, it calls
 * PhrRequestService.accessMyHealthBankTop5Data with the header's id and its getNameTw and
 * getNameEn values. These follow-up calls all happen before onSuccess. An empty header list still
 * counts as success, while server and connection failures call onFail and reportError.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.BaseSessionParam;

import app.api.PhrRequestService;
import app.phr.response.Top5HeaderResponse;

public class GetMODHealthBankTop5Title extends BaseRequestQueue
{

	public GetMODHealthBankTop5Title(int queue, QueueType queueType, BaseSessionParam param, String callBackTag)
	{
		super(queue, queueType, callBackTag);
		mAPIName = BaseApplication.getAppContext().getString(R.string.api_mod_top5title);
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
				Top5HeaderResponse mRequest = new Top5HeaderResponse(result.body);
				Log.d("Top5TitleRequest", "ServerHealthBankTop5Title excetResult=" + mRequest.isExecuteResult());
				if (mRequest.isExecuteResult())
				{
					if (mRequest.getTop5Headers() != null && mRequest.getTop5Headers().size() > 0)
					{
						for(int i = 0; i < mRequest.getTop5Headers().size(); i++)
						{
							Top5HeaderResponse.Top5Header header = (Top5HeaderResponse.Top5Header) mRequest.getTop5Headers().get(i);
							Log.d("###","Top5TitleRequest mainId:" + header.getId() + " nameTW:" + header.getNameTw());
							// The tokens come from this request's base fields, so each follow-up
							// call uses the same session; the third argument is an empty string.
							PhrRequestService.getInstance().accessMyHealthBankTop5Data(ap_token, Access_token, "",
									header.getId(), header.getNameTw(), header.getNameEn());
						}
					}
					// Reached only after every header has been handed on, so success is reported
					// once all follow-up calls have been made.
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
				Log.d("Top5TitleRequest", "connection fail");
				onFail(null, false);
				PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
			}
		}
	}
}
