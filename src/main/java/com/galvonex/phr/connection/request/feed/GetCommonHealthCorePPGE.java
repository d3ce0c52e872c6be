/*
 * Requests the PPGE health-education vital signs as a queued POST and stores the reply locally.
 * The constructor selects the environment's API label, copies the access and ap tokens for error
 * reporting, and posts the token parameter as JSON. onRun parses the body into an
 * EducationVitalSignResponse. When the server accepts and returns signs, it saves the date range
 * and tag under "healthcore_ppge" and inserts the data. Both failure paths clear that key before
 * calling onFail and reportError.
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
import com.galvonex.phr.connection.request.feed.param.TokenParam2;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.EducationVitalSignResponse;
import config.AppConfig;

public class GetCommonHealthCorePPGE extends BaseRequestQueue {

	public GetCommonHealthCorePPGE(int wakeWhat, QueueType queueType, TokenParam2 accessTokenParam, String failStatus) {
		super(wakeWhat, queueType, failStatus);

		mAPIName = BaseApplication.getAppContext().getString(AppConfig.isProduction() ? R.string.api_name_healthcore_ppge_prod : R.string.api_name_healthcore_ppge_dev);

		ap_token = accessTokenParam.getApToken();
		Access_token = accessTokenParam.getAccessToken();

		mOKRequest = new OkHttpRequest(ApiUrls.getPpgeUrl(), OkHttpRequest.RequestType.POST);
		mOKRequest.addJsonString(accessTokenParam.toJson());
		
	}
	
	@Override
	public void onRun() {
		super.onRun();
		if(mOKRequest!=null) {
			RequestResult result = mOKRequest.execute();
					
			if(result.isSuccess()) {
				EducationVitalSignResponse educationVitalSignResponse = new EducationVitalSignResponse(result.body);
				Log.d("GetCommonHealthCorePPGE", "ServerHealthCorePPGE excetResult=" + educationVitalSignResponse.isExecuteResult());
				if(educationVitalSignResponse.isExecuteResult()) {
					// A reply with no signs skips storage but still reaches onSuccess, so the date
					// range saved earlier is not replaced.
					if(educationVitalSignResponse.getVitalSigns()!=null && educationVitalSignResponse.getVitalSigns().size()>0) 
					{	 					
						// Only three values are kept under this key: start date, end date and
						// health-education tag, in that order.
						PhrDataStore.getInstance().savePreference("healthcore_ppge", educationVitalSignResponse.getStartDate(),educationVitalSignResponse.getEndDate(),educationVitalSignResponse.getHealthEducationTag());
					    PhrDataStore.getInstance().insertPpgeData(educationVitalSignResponse);
					}
			        onSuccess(result, educationVitalSignResponse.hasExecuteState(), true);
				}
				else
				{
					// Three empty strings match the three fields saved on success, which clears
					// the whole entry.
					PhrDataStore.getInstance().savePreference("healthcore_ppge", "","","");
					// The second argument is true on this branch, where the server answered but
					// rejected the call, and false on the connection-failure branch.
					onFail(null, true);
					PhrRequestService.getInstance().reportError(ap_token, Access_token, ""+educationVitalSignResponse.getExecuteState(),educationVitalSignResponse.getErrorMessage(),mAPIName);
				}	
			}
			else {
				Log.d("GetCommonHealthCorePPGE", "connection fail");
				PhrDataStore.getInstance().savePreference("healthcore_ppge", "","","");
				onFail(null, false);
				// A transport failure has no server execute state, so the fixed code "APP" is sent
				// with the HTTP status and error text.
				PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:"+result.statusCode+" Message:"+result.errorMessage,mAPIName);
			}
		}
	}
}
