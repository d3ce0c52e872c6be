/*
 * Fetches the privacy clause and stores it locally only when its version has changed. The
 * constructor picks the environment's API label, copies the ap token, and posts the ap-token
 * parameter as JSON. onRun parses the body into a PrivacyClauseResponse. An accepted, non-empty
 * clause is compared with the stored version; on a mismatch the new version is saved and the
 * clause is parsed. Success is reported even when nothing was stored.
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
import com.galvonex.phr.connection.request.feed.param.ApTokenParam3;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.PrivacyClauseResponse;
import config.AppConfig;

public class GetCommonPrivacyClause extends BaseRequestQueue {

	public GetCommonPrivacyClause(int wakeWhat, QueueType queueType, ApTokenParam3 apParam, String failStatus) {
		super(wakeWhat, queueType, failStatus);
		
		mAPIName = BaseApplication.getAppContext().getString(AppConfig.isProduction() ? R.string.api_name_get_privacy_clause_prod : R.string.api_name_get_privacy_clause_dev);
		// Only the ap token is copied here; reportError later receives whatever Access_token the
		// base class holds.
		ap_token = apParam.getApToken();
        
		mOKRequest = new OkHttpRequest(ApiUrls.getUserPolicyUrl(), OkHttpRequest.RequestType.POST);
		
		mOKRequest.addJsonString(apParam.toJson());
	}
	
	@Override
	public void onRun() {
		super.onRun();
		if(mOKRequest!=null) {
			RequestResult result = mOKRequest.execute();
					
			if(result.isSuccess()) {
				 PrivacyClauseResponse response = new PrivacyClauseResponse(result.body);
				 if(response.isExecuteResult()) {
					 // An empty or missing clause skips the version check, so the stored version
					 // and clause stay as they were.
					 if(response.getPrivacyClause()!=null && response.getPrivacyClause().length()>0) {
						 // For example, a stored "2.1" against a reply "2.1" skips storage, while
						 // "2.1" against "2.2" saves and parses the new clause.
						 String currentVersion = PhrDataStore.getInstance().getPrivacyClauseVersion();
						 // The clause is saved and parsed when no version is stored yet ("NA") or
						 // the reply's version differs from the stored one, ignoring case.
						 if(currentVersion.equalsIgnoreCase("NA") || !currentVersion.equalsIgnoreCase(response.getVersion())) {
							 // The version is written before the clause is parsed.
							 PhrDataStore.getInstance().savePreference("privacyClauseVersion", response.getVersion());
							 PhrDataStore.getInstance().parsePrivacy(response.getPrivacyClause());
						 }
					 }
					 onSuccess(result, response.hasExecuteState(), true);
				 }
				 else
					{
						// A rejected reply changes no stored data and sends the server's execute
						// state and message to reportError.
						onFail(null, true);
						PhrRequestService.getInstance().reportError(ap_token, Access_token, ""+response.getExecuteState(),response.getErrorMessage(),mAPIName);
					}
			}
			else {
				Log.d("VideoRequest", "connection fail");
				onFail(null, false);
				// Transport failures use code "APP" with a message such as "Code:500
				// Message:timeout".
				PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:"+result.statusCode+" Message:"+result.errorMessage,mAPIName);
			}
		}
	}

}
