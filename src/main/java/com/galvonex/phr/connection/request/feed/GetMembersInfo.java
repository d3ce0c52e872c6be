/*
 * Queued request that posts the token pair as JSON to fetch the member profile and spreads the
 * answer over several stores. On success it first saves the uuid and utoken through
 * PreferenceManager. It then stores nickname, hash id, business id, user id, phone number and
 * employee id in PhrDataStore under "MemberInfo" and calls HBApplication.updateUserId. Only after
 * that does it call onSuccess. Server and connection failures call onFail with null and report
 * through PhrRequestService.reportError.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.AccessTokenPairParam;
import com.galvonex.phr.manager.PreferenceManager;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.UserProfileResponse;
import config.AppConfig;

public class GetMembersInfo extends BaseRequestQueue {
	public GetMembersInfo(int queue, QueueType queueType, AccessTokenPairParam param, String callBackTag) {
		super(queue, queueType, callBackTag);
		// The API label is chosen between two resource ids depending on
		// AppConfig.isHealthBankEnabled; it becomes the last argument of reportError.
		mAPIName = BaseApplication.getAppContext().getString(AppConfig.isHealthBankEnabled() ? 2131886167 : 2131886166);
		ap_token = param.getApToken();
		Access_token = param.getAccessToken();
		mOKRequest = new OkHttpRequest(ApiUrls.getGetMembersInfoUrl(), OkHttpRequest.RequestType.POST);
		mOKRequest.addJsonString(param.toJson());
	}

	@Override
	public void onRun() {
		super.onRun();
		if (mOKRequest != null) {
			RequestResult result = mOKRequest.execute();
			if (result.isSuccess()) {
				UserProfileResponse mRequest = new UserProfileResponse(result.body);
				Log.d("GetMembersInfo", "ServerGetMembersInfo exectResult=" + mRequest.isExecuteResult());
				if (mRequest.isExecuteResult()) {
					PreferenceManager.getInstance().setEpidemicUuid(mRequest.getUuid());
					PreferenceManager.getInstance().setEpidemicUtoken(mRequest.getUtoken());
					// The six profile values are positional, so their order fixes which field ends
					// up in which slot of the "MemberInfo" entry.
					PhrDataStore.getInstance().savePreference("MemberInfo", mRequest.getNickName(),
							mRequest.getHashId(),
							mRequest.getBusinessId(),
							mRequest.getUserId(),
							mRequest.getPhoneNo(),
							mRequest.getEmployeeId());
					// Called after savePreference, so updateUserId runs only once the new member
					// fields have been stored.
					HBApplication.getInstance().updateUserId();
					onSuccess(result, mRequest.hasExecuteState(), true);
				} else {
					onFail(null, true);
					PhrRequestService.getInstance().reportError(ap_token, Access_token, "" + mRequest.getExecuteState(), mRequest.getErrorMessage(), mAPIName);
				}
			} else {
				Log.d("GetMembersInfo", "connection fail");
				onFail(null, false);
				PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
			}
		}
	}
}
