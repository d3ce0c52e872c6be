/*
 * Handles the reply to a PHR type-list request and stores the returned types. The constructor
 * selects the API label for the build environment. When a request is present, onRun executes it
 * and parses the body into a PhrTypeListResponse. An accepted reply with types inserts them
 * through PhrDataStore. Then the call reports success, and a rejected reply or failed connection
 * calls onFail followed by reportError.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.BaseFeedParam;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.PhrTypeListResponse;
import config.AppConfig;

public class GetCommonPHRType extends BaseRequestQueue {

	public GetCommonPHRType(int wakeWhat, QueueType queueType, BaseFeedParam baseFeedParam, String failStatus) {
		super(wakeWhat, queueType, failStatus);

		// The label comes from the production or development string resource and is passed as the
		// API name to reportError.
		mAPIName = BaseApplication.getAppContext().getString(AppConfig.isProduction() ? R.string.api_name_get_phr_type_prod : R.string.api_name_get_phr_type_dev);

		throw null;
	}
	
	@Override
	public void onRun() {
		super.onRun();
		// With no request object, onRun does nothing after the base class run, and no callback
		// fires.
		if(mOKRequest!=null) {
			RequestResult result = mOKRequest.execute();
					
			if(result.isSuccess()) {
				PhrTypeListResponse phrTypeListResponse = new PhrTypeListResponse(result.body);
				Log.d("GetCommonPHRType", "ServerPHRType excetResult=" + phrTypeListResponse.isExecuteResult());
				if(phrTypeListResponse.isExecuteResult()) {
					// Both branches make the same onSuccess call; the only difference is that a
					// non-empty list is inserted first.
					if(phrTypeListResponse.getTypes()!=null && phrTypeListResponse.getTypes().size()>0) {
					   PhrDataStore.getInstance().insertPhrTypes(phrTypeListResponse.getTypes());
					   
				        onSuccess(result, phrTypeListResponse.hasExecuteState(), true);
					}
					else {
						onSuccess(result, phrTypeListResponse.hasExecuteState(), true);
					}
				}
				else
				{
					// The true flag marks a server-side rejection, while the connection-failure
					// branch below passes false.
					onFail(null, true);
					PhrRequestService.getInstance().reportError(ap_token, Access_token, ""+phrTypeListResponse.getExecuteState(),phrTypeListResponse.getErrorMessage(),mAPIName);
				}	
			}
			else {
				Log.d("GetCommonPHRType", "connection fail");
				onFail(null, false);
				// The code "APP" marks a transport failure, and the message joins the HTTP status
				// and error text.
				PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:"+result.statusCode+" Message:"+result.errorMessage,mAPIName);
			}
		}
	}
}
