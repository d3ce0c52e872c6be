/*
 * Requests an authentication token for a one-time-password stage and passes it to the queue. The
 * constructor selects the environment's API label, copies the ap token and posts the parameter as
 * JSON. onRun parses the body into an AuthTokenRequest. A result of 1 hands the token to
 * onSuccess. Any other result, or a failed connection, calls onFail with a code string and then
 * reportError.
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
import com.galvonex.phr.connection.request.feed.param.ApTokenParam5;

import app.api.PhrRequestService;
import app.phr.response.AuthTokenRequest;
import config.AppConfig;

public class GetCommonSTage1OTPW extends BaseRequestQueue {

	public GetCommonSTage1OTPW(int wakeWhat, QueueType queueType, ApTokenParam5 getTokenParam, String failStatus) {
		super(wakeWhat, queueType, failStatus);

		mAPIName = BaseApplication.getAppContext().getString(AppConfig.isProduction() ? R.string.api_name_stage1otpw_prod : R.string.api_name_stage1otpw_dev);

		// Only the ap token is set, so Access_token in error reports is whatever the base class
		// holds.
		ap_token = getTokenParam.getApToken();
		
		mOKRequest = new OkHttpRequest(ApiUrls.getChtAuthTokenUrl(), OkHttpRequest.RequestType.POST);
		mOKRequest.addJsonString(getTokenParam.toJson());
		
	}
	
	@Override
	public void onRun() {
		super.onRun();
		if(mOKRequest!=null) {
			RequestResult result = mOKRequest.execute();
					
			if(result.isSuccess()) {
				AuthTokenRequest authTokenRequest = new AuthTokenRequest(result.body);
				// the token itself is not written to the log
				Log.d("GetCommonSTage1OTPW", "ServerExampleStage1OTPW Token received=" + (authTokenRequest.getAuthToken() != null));
				// Success depends on the numeric result field alone, not on isExecuteResult as in
				// the other requests.
				if(authTokenRequest.getResult() == 1) {
					// The token itself, not the request result, is passed to onSuccess through its
					// two-argument overload.
					onSuccess(authTokenRequest.getAuthToken(), authTokenRequest.hasExecuteState());
				}
				else {
					// The result code is passed as text, so a result of 3 reaches onFail as "3"
					// with the server-answered flag true.
					onFail(authTokenRequest.getResult()+"", true);
					PhrRequestService.getInstance().reportError(ap_token, Access_token, ""+authTokenRequest.getExecuteState(),authTokenRequest.getErrorMessage(),mAPIName);
				}
					
			}
			else {
				Log.d("GetCommonSTage1OTPW", "connection fail");
				// "-99" is the fixed code for a failed connection, passed with the flag false so
				// callers can tell it apart from server result codes.
				onFail("-99", false);
				PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:"+result.statusCode+" Message:"+result.errorMessage,mAPIName);
			}
		}
	}
	
	}
