/*
 * Queued request that posts a TokenParam3 as JSON to the institution service list URL. When the
 * server reports success, it passes the returned XML to PhrDataStore.parseInstitutionServices. The
 * API name depends on AppConfig.isHealthBankEnabled, which chooses between two string resources,
 * while the URL stays the same. Success calls onSuccess with the raw RequestResult; server and
 * connection failures call onFail and reportError.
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
import com.galvonex.phr.connection.request.feed.param.TokenParam3;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.InstitutionServiceListResponse;
import config.AppConfig;

public class GetInstitutionServiceList extends BaseRequestQueue
{

	public GetInstitutionServiceList(int queue, QueueType queueType, TokenParam3 param, String callBackTag)
	{
		super(queue, queueType, callBackTag);
		// Only this label changes with the flag; it is passed as the last argument of reportError
		// below.
		mAPIName = BaseApplication.getAppContext().getString(AppConfig.isHealthBankEnabled()?R.string.api_get_instauthxmllist:R.string.api_get_insserviceamount);
		ap_token = param.getApToken();
		mOKRequest = new OkHttpRequest(ApiUrls.getInstitutionServiceListXmlUrl(), OkHttpRequest.RequestType.POST);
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
				InstitutionServiceListResponse mRequest = new InstitutionServiceListResponse(result.body);
				if (mRequest.isExecuteResult())
				{
					// A null or empty XML string skips parsing but still counts as success, so
					// this call leaves the stored services untouched.
					if (mRequest.getInstitutionServiceListXml() != null && mRequest.getInstitutionServiceListXml().length() > 0)
					{
						PhrDataStore.getInstance().parseInstitutionServices(mRequest.getInstitutionServiceListXml());
					}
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
				Log.d("GetInsServiceList", "connection fail");
				onFail(null, false);
				PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
			}
		}
	}
}
