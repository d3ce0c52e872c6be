/*
 * Queued request that posts the session tokens as JSON to fetch the user's last health
 * questionnaire result. A successful answer is saved in PhrDataStore under "lastHealthResult" as
 * sixteen answer values followed by the validity flag. The parsed HealthAnswerRequest itself is
 * then passed to onSuccess. Server and connection failures call onFail with null and are reported
 * through PhrRequestService.reportError.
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
import com.galvonex.phr.connection.request.feed.param.SessionParam2;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.HealthAnswerRequest;

public class GetLastHealthResult  extends BaseRequestQueue {
	public GetLastHealthResult(int queue, QueueType queueType, SessionParam2 param, String callBackTag) {
		super(queue, queueType, callBackTag);
		mAPIName = BaseApplication.getAppContext().getString(R.string.api_get_lasthealth);
		ap_token = param.getApToken();
		Access_token = param.getAccessToken();
		mOKRequest = new OkHttpRequest(ApiUrls.getGetLastHealthResultUrl(), OkHttpRequest.RequestType.POST);
		mOKRequest.addJsonString(param.toJson());
	}

	@Override
	public void onRun() {
		super.onRun();
		if (mOKRequest != null) {
			RequestResult result = mOKRequest.execute();
			if (result.isSuccess()) {
				HealthAnswerRequest mRequest = new HealthAnswerRequest(result.body);
				Log.d("GetLastHealthResult", "ServerLastHealthResult excetResult=" + mRequest.isExecuteResult());
				if (mRequest.isExecuteResult()) {
					// Arguments are positional, from age through eye discomfort, and the validity
					// flag comes last, turned into the text "true" or "false" by concatenation
					// with an empty string.
					PhrDataStore.getInstance().savePreference("lastHealthResult",
							mRequest.getAge(),
							mRequest.getGender(),
							mRequest.getHeight(),
							mRequest.getWeight(),
							mRequest.getWaistCircum(),
							mRequest.getHdl(),
							mRequest.getLdl(),
							mRequest.getTotalCholesterol(),
							mRequest.getTriacylglycerol(),
							mRequest.getSmoking(),
							mRequest.getDiabetes(),
							mRequest.getFamilyHistory(),
							mRequest.getHealthExamination(),
							mRequest.getTakingHighBloodPressureDrugs(),
							mRequest.getMusclesSoreAndWorkOverload(),
							mRequest.getEyesUncomfortable(),
							"" + mRequest.isValid());

					// The listener receives the parsed HealthAnswerRequest here rather than the
					// RequestResult that most of the other requests pass.
					onSuccess(mRequest, mRequest.hasExecuteState(), true);
				} else {
					onFail(null, true);
					PhrRequestService.getInstance().reportError(ap_token, Access_token, "" + mRequest.getExecuteState(), mRequest.getErrorMessage(), mAPIName);
				}
			} else {
				Log.d("GetLastHealthResult", "connection fail");
				onFail(null, false);
				PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
			}
		}
	}
}
