/*
 * Fetches the latest PHR records for one type and writes them to the local store. The constructor
 * picks the environment's API label, copies the tokens and posts the PhrTypeParam as JSON. onRun
 * parses the body into a LatestPhrRequest. When the server accepts, non-empty records are inserted
 * and success is reported with the inserted row count. Otherwise success is reported with the raw
 * result. Failures call onFail and then reportError.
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
import com.galvonex.phr.connection.request.feed.param.PhrTypeParam;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.LatestPhrRequest;
import config.AppConfig;

public class GetCommonLatestPHRDatByType extends BaseRequestQueue {

	public GetCommonLatestPHRDatByType(int wakeWhat, QueueType queueType, PhrTypeParam phrTypeParam, String failStatus) {
		super(wakeWhat, queueType, failStatus);

		mAPIName = BaseApplication.getAppContext().getString(AppConfig.isProduction() ? R.string.api_name_latest_phr_bytype_prod : R.string.api_name_latest_phr_bytype_dev);

		ap_token = phrTypeParam.getApToken();
		Access_token = phrTypeParam.getAccessToken();

		mOKRequest = new OkHttpRequest(ApiUrls.getLatestPhrDataByType(), OkHttpRequest.RequestType.POST);
		mOKRequest.addJsonString(phrTypeParam.toJson());
		
	}
	
	@Override
	public void onRun() {
		super.onRun();
		if(mOKRequest!=null) {
			RequestResult result = mOKRequest.execute();
					
			if(result.isSuccess()) {
				LatestPhrRequest latestPhrRequest = new LatestPhrRequest(result.body);
				Log.d("LatestPHRDatByType", "ServerLatestPHRDataByType excetResult=" + latestPhrRequest.isExecuteResult());
				if(latestPhrRequest.isExecuteResult()) {
					// The two onSuccess calls use different overloads: one passes the row count
					// from insertLatestPhr, the other passes the request result and a true flag.
					if(latestPhrRequest.getRecords()!=null && latestPhrRequest.getRecords().size()>0) {
					   int rows = PhrDataStore.getInstance().insertLatestPhr(latestPhrRequest.getRecords());
					   
				        // The row count is the value insertLatestPhr returns for these records.
				        onSuccess(rows, latestPhrRequest.hasExecuteState());
					}
					else {
						onSuccess(result, latestPhrRequest.hasExecuteState(), true);
					}
				}
				else
				{
					// Unlike the health-summary requests, no stored data is cleared on either
					// failure path; local records stay untouched.
					onFail(null, true);
					PhrRequestService.getInstance().reportError(ap_token, Access_token, ""+latestPhrRequest.getExecuteState(),latestPhrRequest.getErrorMessage(),mAPIName);
				}	
			}
			else {
				Log.d("LatestPHRDatByType", "connection fail");
				onFail(null, false);
				// The message joins the HTTP status and error text, for example "Code:503
				// Message:Service Unavailable".
				PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:"+result.statusCode+" Message:"+result.errorMessage,mAPIName);
			}
		}
	}
}
