/*
 * Fetches a blood-pressure summary as a queued POST and copies it into local storage. The
 * constructor picks the API label for the build environment, keeps both tokens for error reports,
 * and posts the login parameter as JSON. onRun executes the request and parses the body into a
 * BloodPressureResponse. An accepted reply with readings saves the summary under "healthcore_bpv"
 * and inserts the rows. A rejected reply or a failed connection blanks that summary, calls onFail
 * and then sends reportError.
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
import com.galvonex.phr.connection.request.feed.param.LoginParam;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.BloodPressureResponse;
import config.AppConfig;

public class GetCommonHealthCoreBPV extends BaseRequestQueue {

	public GetCommonHealthCoreBPV(int wakeWhat, QueueType queueType, LoginParam loginParam, String failStatus) {
		super(wakeWhat, queueType, failStatus);

		// The label is chosen by AppConfig.isProduction() and is used only as the last argument of
		// reportError, so each report names the endpoint for the current environment.
		mAPIName = BaseApplication.getAppContext().getString(AppConfig.isProduction() ? R.string.api_name_healthcore_bpv_prod : R.string.api_name_healthcore_bpv_dev);

		ap_token = loginParam.getApToken();
		Access_token = loginParam.getAccessToken();

		mOKRequest = new OkHttpRequest(ApiUrls.getBpvUrl(), OkHttpRequest.RequestType.POST);
		mOKRequest.addJsonString(loginParam.toJson());
		
	}
	
	@Override
	public void onRun() {
		super.onRun();
		if(mOKRequest!=null) {
			RequestResult result = mOKRequest.execute();
					
			if(result.isSuccess()) {
				BloodPressureResponse bloodPressureResponse = new BloodPressureResponse(result.body);
				Log.d("GetCommonHealthCoreBPV", "ServerHealthCoreBPV excetResult=" + bloodPressureResponse.isExecuteResult());
				if(bloodPressureResponse.isExecuteResult()) {
					// A missing or empty list skips both writes but still reports success, so
					// values stored earlier stay in place.
					if(bloodPressureResponse.getVitalSigns()!=null && bloodPressureResponse.getVitalSigns().size()>0) 
					{
						// Numbers are turned into strings by concatenating them with "", so a high
						// count of 3 is stored as "3".
						PhrDataStore.getInstance().savePreference("healthcore_bpv",bloodPressureResponse.getStartDate(),
								bloodPressureResponse.getEndDate(),bloodPressureResponse.getHealthEducationTag(),""+bloodPressureResponse.getHigh(),""+bloodPressureResponse.getLow(),""+bloodPressureResponse.getNormal(),""+bloodPressureResponse.getHighPct(),""+bloodPressureResponse.getLowPct());
					   PhrDataStore.getInstance().insertBloodPressureData(bloodPressureResponse);
					}
					
			        onSuccess(result, bloodPressureResponse.hasExecuteState(), true);
				}
				else
				{
					// Eight empty strings replace every stored summary field, the same reset the
					// connection-failure branch uses.
					PhrDataStore.getInstance().savePreference("healthcore_bpv","","","","","","","","");
					onFail(null, true);
					PhrRequestService.getInstance().reportError(ap_token, Access_token, ""+bloodPressureResponse.getExecuteState(),bloodPressureResponse.getErrorMessage(),mAPIName);
				}	
			}
			else {
				Log.d("GetCommonHealthCoreBPV", "connection fail");
				PhrDataStore.getInstance().savePreference("healthcore_bpv","","","","","","","","");
				onFail(null, false);
				// For example, statusCode 500 with errorMessage "timeout" is sent as "Code:500
				// Message:timeout" under the code "APP".
				PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:"+result.statusCode+" Message:"+result.errorMessage,mAPIName);
			}
		}
	}
}
