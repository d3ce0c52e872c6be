/*
 * Loads the user's latest red-light questionnaire answers, stores them, and can chain the
 * assessment request. The constructor selects the environment's API label, copies the tokens and
 * posts the basic token parameter as JSON. onRun parses the body into a
 * HealthQuestionnaireResponse. When the server accepts, it saves fifteen values under
 * "HealthRedLightData" and reports success. It then starts getHealthRedlightAssess with the
 * answers, but only if the questionnaire is complete.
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
import com.galvonex.phr.connection.request.feed.param.BasicTokenParam;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.HealthQuestionnaireResponse;
import config.AppConfig;

public class GetCommonHealthRedLightData extends BaseRequestQueue {

	public GetCommonHealthRedLightData(int wakeWhat, QueueType queueType, BasicTokenParam basicTokenParam, String failStatus) {
		super(wakeWhat, queueType, failStatus);

		mAPIName = BaseApplication.getAppContext().getString(AppConfig.isProduction() ? R.string.api_name_health_redlightdata_prod : R.string.api_name_health_redlightdata_dev);

		ap_token = basicTokenParam.getApToken();
		Access_token = basicTokenParam.getAccessToken();

		mOKRequest = new OkHttpRequest(ApiUrls.getLastHealthRedlightData(), OkHttpRequest.RequestType.POST);
		mOKRequest.addJsonString(basicTokenParam.toJson());
		
	}
	
	@Override
	public void onRun() {
		super.onRun();
		if(mOKRequest!=null) {
			RequestResult result = mOKRequest.execute();
					
			if(result.isSuccess()) {
				HealthQuestionnaireResponse healthQuestionnaireResponse = new HealthQuestionnaireResponse(result.body);
				Log.d("GetCommonRedLightData", "GetCommonRedLightData excetResult=" + healthQuestionnaireResponse.isExecuteResult());
				if(healthQuestionnaireResponse.isExecuteResult()) {
						// Fourteen questionnaire values are stored, followed by the completion
						// flag as text, "true" or "false", from the string concatenation.
						PhrDataStore.getInstance().savePreference("HealthRedLightData",healthQuestionnaireResponse.getAge(),
								healthQuestionnaireResponse.getGender(),healthQuestionnaireResponse.getHdl(),healthQuestionnaireResponse.getSmoking(),healthQuestionnaireResponse.getWaistCircum(),healthQuestionnaireResponse.getMuscleSoreAndWorkOverload(),
								healthQuestionnaireResponse.getEyesUncomfortableAndWorkOverload(),healthQuestionnaireResponse.getBloodSys(),healthQuestionnaireResponse.getBloodDia(),healthQuestionnaireResponse.getAcSugar(),healthQuestionnaireResponse.getTriacylglycerol(),
								healthQuestionnaireResponse.getHealthExamination(),healthQuestionnaireResponse.getTotalCholesterol(),healthQuestionnaireResponse.getBriefSymptomRatingScale(),""+healthQuestionnaireResponse.isComplete());
					// Success is reported before the chained request is started, so listeners
					// react to the stored answers before any assessment runs.
					onSuccess(result, healthQuestionnaireResponse.hasExecuteState(), true);
					// An incomplete questionnaire ends here with success reported and no
					// assessment requested.
					if(healthQuestionnaireResponse.isComplete())
					{
						// The same tokens received by this request are passed on, together with
						// the parsed answers.
						PhrRequestService.getInstance().getHealthRedlightAssess(ap_token, Access_token, healthQuestionnaireResponse.getAnswers());
					}
				}
				else
				{
					// A rejected reply keeps the previously stored answers, and reportError
					// carries the server's execute state and message.
					onFail(null, true);
					PhrRequestService.getInstance().reportError(ap_token, Access_token, ""+healthQuestionnaireResponse.getExecuteState(),healthQuestionnaireResponse.getErrorMessage(),mAPIName);
				}	
			}
			else {
				Log.d("GetCommonRedLightData", "connection fail");
				// Fourteen empty strings and a final "false" reset the entry, so the saved
				// completion flag reads incomplete after a connection failure.
				PhrDataStore.getInstance().savePreference("HealthRedLightData","","","","","","","",
						"","","","","","","","false");
				onFail(null, false);
				PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:"+result.statusCode+" Message:"+result.errorMessage,mAPIName);
			}
		}
	}
	
	
    
}
