/*
 * Downloads PHR measurements for a date range, stores them, and broadcasts a PhrSyncEvent. The
 * constructor copies the range, PHR name, clear flag and page index from the query parameter. From
 * the tags it derives a step-input marker, then builds a POST with the parameter as JSON. onRun
 * parses the body into a MeasureDataResponse and inserts any measures. It records the queried
 * range under "QueryPHRData" and then calls onSuccess or onFail. Each of the three outcomes ends
 * by posting an event carrying success, the step marker and the page index.
 */
package com.galvonex.phr.connection.request.feed;

import app.event.PhrSyncEvent;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.PhrQueryParam2;

import java.util.Objects;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.MeasureDataResponse;
import org.greenrobot.eventbus.EventBus;
import config.AppConfig;

public class GetCommonPHRDataByDate extends BaseRequestQueue {

	private String StartDate;
	private String EndDate;
	private String AccessPHRName; 
	/**
	 * Taken from isEnabled() and passed as the third argument of insertPhrData.
	 */
	private boolean clearDatabase;
	/**
	 * It is -1 unless exactly one tag is given; then 2 if that tag equals "StepManual", otherwise
	 * 1.
	 */
	private int isUserInputSteps = -1;
	/**
	 * Holds the query's page index and is passed through unchanged in every PhrSyncEvent.
	 */
	private int fromStepChartOrDetail = -1;
	
	public GetCommonPHRDataByDate(int wakeWhat, QueueType queueType, PhrQueryParam2 phrQueryParam, String failStatus) {
		super(wakeWhat, queueType, failStatus);
		
		StartDate = phrQueryParam.getStartDate();
	    EndDate = phrQueryParam.getEndDate();
	    AccessPHRName = phrQueryParam.getAccessPhrName(); 
	    clearDatabase = phrQueryParam.isEnabled();
	    fromStepChartOrDetail = phrQueryParam.getPageIndex();
	    // Tags ["StepManual"] give 2, ["Step"] gives 1, and null tags or ["A","B"] leave -1;
	    // Objects.equals makes a null single tag count as 1.
	    if(phrQueryParam.getTags()!=null&&phrQueryParam.getTags().size()==1)
	    {
	    	if(Objects.equals(phrQueryParam.getTags().get(0),"StepManual")) 
		    	isUserInputSteps = 2;
		    else
		    	isUserInputSteps = 1;
	    }
	    
		mAPIName = BaseApplication.getAppContext().getString(AppConfig.isProduction() ? R.string.api_name_get_phr_data_bydate_prod : R.string.api_name_get_phr_data_bydate_dev);

		ap_token = phrQueryParam.getApToken();
		Access_token = phrQueryParam.getAccessToken();

		mOKRequest = new OkHttpRequest(ApiUrls.getAccessPhrDataByDateWeb(), OkHttpRequest.RequestType.POST);
		mOKRequest.addJsonString(phrQueryParam.toJson());
		
	}
	 
	
	@Override
	public void onRun() {
		super.onRun();
		if(mOKRequest!=null) {
			RequestResult result = mOKRequest.execute();
					
			if(result.isSuccess()) {
				MeasureDataResponse measureDataResponse = new MeasureDataResponse(result.body);
				Log.d("GetCommonPHRDataByDate", "ServerPHRDataByDate excetResult=" + measureDataResponse.isExecuteResult());
				if(measureDataResponse.isExecuteResult()) {
					// Without measures, nothing is inserted and the stored range is not updated,
					// but success and a true event are still sent.
					if(measureDataResponse.getMeasures()!=null && measureDataResponse.getMeasures().size()>0) 
					{
					   int rows = PhrDataStore.getInstance().insertPhrData(measureDataResponse.getMeasures(),AccessPHRName, clearDatabase);
					   // The range is saved only after the insert, so it describes data that is
					   // actually stored.
					   PhrDataStore.getInstance().savePreference("QueryPHRData", StartDate,EndDate,AccessPHRName);
					   Log.d("###", "GetCommonPHRDataByDate rows:"+rows);
					}
					
			        onSuccess(result, measureDataResponse.hasExecuteState(), true);
			        
			        // The event is posted after onSuccess, so subscribers run after the queue has
			        // been notified.
			        EventBus.getDefault().post(new PhrSyncEvent(true,isUserInputSteps,fromStepChartOrDetail));
				}
				else
				{
					onFail(null, true);
					PhrRequestService.getInstance().reportError(ap_token, Access_token, ""+measureDataResponse.getExecuteState(),measureDataResponse.getErrorMessage(),mAPIName);
					// Failure events carry false and the same step marker and page index, so
					// subscribers can match them to the screen that asked.
					EventBus.getDefault().post(new PhrSyncEvent(false,isUserInputSteps,fromStepChartOrDetail));
				}	
			}
			else {
				Log.d("GetCommonPHRDataByDate", "connection fail");
				onFail(null, false);
				PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:"+result.statusCode+" Message:"+result.errorMessage,mAPIName);
				EventBus.getDefault().post(new PhrSyncEvent(false,isUserInputSteps,fromStepChartOrDetail));
			}
		}
	}
    
}
