/*
 * Asks the server for a health red-light assessment and stores the parsed result as one preference
 * entry. The constructor chooses the environment's API label, keeps the tokens for error reports,
 * and posts the health-profile parameter as JSON. onRun turns the body into a
 * HealthRedLightResponse. If the server accepts, every assessment field is saved in one call under
 * "HealthRedLightAssess" before onSuccess. A rejected reply only reports the failure. A dropped
 * connection first overwrites the entry with empty strings.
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
import com.galvonex.phr.connection.request.feed.param.HealthProfileParam;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.HealthRedLightResponse;
import config.AppConfig;

public class GetCommonHealthRedLightAssess extends BaseRequestQueue {

	public GetCommonHealthRedLightAssess(int wakeWhat, QueueType queueType, HealthProfileParam healthProfileParam, String failStatus) {
		super(wakeWhat, queueType, failStatus);

		mAPIName = BaseApplication.getAppContext().getString(AppConfig.isProduction() ? R.string.api_name_health_redlight_prod : R.string.api_name_health_redlight_dev);

		ap_token = healthProfileParam.getApToken();
		Access_token = healthProfileParam.getAccessToken();

		mOKRequest = new OkHttpRequest(ApiUrls.getHealthRedlightUrl(), OkHttpRequest.RequestType.POST);
		mOKRequest.addJsonString(healthProfileParam.toJson());
		
	}
	
	@Override
	public void onRun() {
		super.onRun();
		if(mOKRequest!=null) {
			RequestResult result = mOKRequest.execute();
					
			if(result.isSuccess()) {
				HealthRedLightResponse healthRedLightResponse = new HealthRedLightResponse(result.body);
				Log.d("GetCommonRedLightAssess", "GetCommonRedLightAssess excetResult=" + healthRedLightResponse.isExecuteResult());
				// There is no emptiness check here: whatever each getter returns is stored,
				// including values the server left blank.
				if(healthRedLightResponse.isExecuteResult()) {
						// The argument order is the stored layout: red and green light (previous,
						// then current), the four results, each with advice and its Eng variant,
						// then the risk factors from age to weighting.
						PhrDataStore.getInstance().savePreference("HealthRedLightAssess",healthRedLightResponse.getPreviousHealthRedLight(),healthRedLightResponse.getPreviousHealthGreenLight(),
								healthRedLightResponse.getHealthRedLight(),healthRedLightResponse.getHealthGreenLight(),healthRedLightResponse.getHealthResult(),
								healthRedLightResponse.getHealthResultAdvice(),healthRedLightResponse.getHealthResultAdviceEng(),healthRedLightResponse.getHealthExaminationResult(),
								healthRedLightResponse.getHealthExaminationResultAdvice(),healthRedLightResponse.getHealthExaminationResultAdviceEng(),healthRedLightResponse.getBsrsResult(),
								healthRedLightResponse.getBsrsResultAdvice(),healthRedLightResponse.getBsrsResultAdviceEng(),healthRedLightResponse.getWorkOverloadResult(),
								healthRedLightResponse.getWorkOverloadResultAdvice(),healthRedLightResponse.getWorkOverloadResultAdviceEng(),healthRedLightResponse.getAge(),
								healthRedLightResponse.getSmoking(),healthRedLightResponse.getWaistCircum(),healthRedLightResponse.getBloodPressure(),healthRedLightResponse.getAcSugar(),healthRedLightResponse.getTriacylglycerol(),healthRedLightResponse.getTotalCholesterol(),
								healthRedLightResponse.getHdl(),healthRedLightResponse.getHealthExamination(),healthRedLightResponse.getBriefSymptomRatingScale(),healthRedLightResponse.getWorkOverload(),healthRedLightResponse.getWeighting());
			          onSuccess(result, healthRedLightResponse.hasExecuteState(), true);
				}
				else
				{
					// A rejected reply leaves the stored assessment as it was, unlike the
					// connection-failure branch below.
					onFail(null, true);
					PhrRequestService.getInstance().reportError(ap_token, Access_token, ""+healthRedLightResponse.getExecuteState(),healthRedLightResponse.getErrorMessage(),mAPIName);
				}	
			}
			else {
				Log.d("GetCommonRedLightAssess", "connection fail");
				// Every field is replaced with an empty string so that no old assessment survives
				// a failed connection.
				PhrDataStore.getInstance().savePreference("HealthRedLightAssess","","","","","","","","","","","","","","",
						"","","","","","","","","","","","","","");
				onFail(null, false);
				// The report uses code "APP" and a message built from the HTTP status and error
				// text, for example "Code:404 Message:Not Found".
				PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:"+result.statusCode+" Message:"+result.errorMessage,mAPIName);
			}
		}
	}
	
	
    
}
