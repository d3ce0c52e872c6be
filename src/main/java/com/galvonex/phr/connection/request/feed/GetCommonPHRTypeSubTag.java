/*
 * Handles the reply to a PHR sub-tag request and stores the sub-tags under a type id. onRun
 * executes the request when one exists and parses the body into a PhrSubTagListResponse. Returned
 * sub-tags are inserted under the id held in phrTypeID before success is reported. A rejected
 * reply calls onFail with true, and a failed connection calls it with false. Either failure is
 * followed by reportError.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.BaseShareParam;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.PhrSubTagListResponse;

public class GetCommonPHRTypeSubTag extends BaseRequestQueue {

	/**
	 * The stored sub-tags are keyed by this value, turned into its decimal string, so -1 becomes
	 * "-1".
	 */
	private int phrTypeID = -1;
	public GetCommonPHRTypeSubTag(int wakeWhat, QueueType queueType, BaseShareParam baseShareParam, String failStatus) {
		super(wakeWhat, queueType, failStatus);

		throw null;
	}
	
	@Override
	public void onRun() {
		super.onRun();
		if(mOKRequest!=null) {
			RequestResult result = mOKRequest.execute();
					
			if(result.isSuccess()) {
				PhrSubTagListResponse phrSubTagListResponse = new PhrSubTagListResponse(result.body);
				Log.d("GetCommonPHRTypeSubTag", "ServerPHRTypeSubTag excetResult=" + phrSubTagListResponse.isExecuteResult());
				if(phrSubTagListResponse.isExecuteResult()) {
					// A missing or empty list skips the insert, but both branches send the same
					// success callback.
					if(phrSubTagListResponse.getSubTags()!=null && phrSubTagListResponse.getSubTags().size()>0) {
					   // The type id is passed as a string because insertPhrTypeSubTags takes its
					   // key in that form.
					   PhrDataStore.getInstance().insertPhrTypeSubTags(phrSubTagListResponse.getSubTags(),String.valueOf(phrTypeID));
					   
				        onSuccess(result, phrSubTagListResponse.hasExecuteState(), true);
					}
					else {
						onSuccess(result, phrSubTagListResponse.hasExecuteState(), true);
					}
				}
				else
				{
					onFail(null, true);
					PhrRequestService.getInstance().reportError(ap_token, Access_token, ""+phrSubTagListResponse.getExecuteState(),phrSubTagListResponse.getErrorMessage(),mAPIName);
				}	
			}
			else {
				Log.d("GetCommonPHRTypeSubTag", "connection fail");
				onFail(null, false);
				// The message joins the HTTP status and error text, for example "Code:500
				// Message:error".
				PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:"+result.statusCode+" Message:"+result.errorMessage,mAPIName);
			}
		}
	}
}
