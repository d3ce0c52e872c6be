/*
 * Queued request that fetches a one-time password with a GET to the client authentication URL,
 * sending the six CommonStage2OtpParam values as query parameters. The constructor builds the
 * request, and onRun executes it later and parses the body into an OtpRequest. When the result
 * field equals "1", the OTP goes to onSuccess. Otherwise onFail is called and the outcome is
 * reported through PhrRequestService.reportError.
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
import com.galvonex.phr.connection.request.feed.param.CommonStage2OtpParam;

import app.api.PhrRequestService;
import app.phr.response.OtpRequest;

/**
 * 取得二階段OTPW
 */

public class GetCommonSTage2OTPW extends BaseRequestQueue
{
	private static final String TAG = GetCommonSTage2OTPW.class.getSimpleName();
	public GetCommonSTage2OTPW(int queue, QueueType queueType, CommonStage2OtpParam param, String callBackTag)
	{
		super(queue, queueType, callBackTag);
		mAPIName = BaseApplication.getAppContext().getString(R.string.api_get_stage1otp);
		mOKRequest = new OkHttpRequest(ApiUrls.getHiRegClientAuthenticationUrl(), OkHttpRequest.RequestType.GET);
		// The parameters are appended in this fixed order: siteid, authtoken, uid, pw, type, chsm.
		mOKRequest.addUrlParameter("siteid", param.getSiteId());
		mOKRequest.addUrlParameter("authtoken", param.getAuthToken());
		mOKRequest.addUrlParameter("uid", param.getUid());
		mOKRequest.addUrlParameter("pw", param.getPw());
		mOKRequest.addUrlParameter("type", param.getType());
		mOKRequest.addUrlParameter("chsm", param.getChsm());
	}

	@Override
	public void onRun()
	{
		super.onRun();
		if (mOKRequest != null)
		{
			// execute returns the finished RequestResult directly, so the branches below work on a
			// complete response or a failed connection.
			RequestResult result = mOKRequest.execute();
			if (result.isSuccess())
			{
				OtpRequest mRequest = new OtpRequest(result.body);
				Log.d(TAG, "ServerExampleStage2OTPW Token received");
				// The null check runs first, so a missing result field falls to onFail instead of
				// throwing; "0" or any other text also counts as failure.
				if (mRequest.getResult() != null && mRequest.getResult().equalsIgnoreCase("1"))
				{
					onSuccess(mRequest.getOtp(), mRequest.hasExecuteState());
				}
				else
				{
					// Prefixing with "" turns a null result into the text "null", so onFail gets a
					// non-null code; true marks that the server did answer.
					onFail("" + mRequest.getResult(), true);
					PhrRequestService.getInstance().reportError(ap_token, Access_token, "" + mRequest.getExecuteState(), mRequest.getErrorMessage(), mAPIName);
				}
			}
			else
			{
				Log.d(TAG, "connection fail");
				// -99 is the code used when no response arrived, and no OtpRequest is parsed; the
				// report uses "APP" as its state with the HTTP status and error text.
				onFail("-99", false);
				PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + result.statusCode + " Message:" + result.errorMessage, mAPIName);
			}
		}
	}
}
