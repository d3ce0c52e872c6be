/*
 * Queued request job that fetches one health-record payload and returns it through the queue
 * callback instead of storing it. The constructor posts the file-query parameters to the PHR data
 * endpoint and copies the access type and record name from the same parameter object. After the
 * base onRun, onRun executes the request synchronously, stamps those two values onto the
 * PhrDataResponse as its status and note, and calls onSuccess with that response object. A reply
 * that succeeds but carries no data is treated as a failure and reported just like an unsuccessful
 * reply.
 */
package com.galvonex.phr.connection.request.feed;

import app.api.PhrRequestService;
import app.phr.response.PhrDataResponse;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.FileQueryParam;

//取得phr data資料
public class GetAppPHRData extends BaseRequestQueue {
    private String Access_token, ap_token;
    /**
     * Copied from the parameter at construction so the response can be labelled after the call:
     * accessType becomes its status and AccessPHRName its note.
     */
    private int accessType;
    private String AccessPHRName;

    public GetAppPHRData(int sortType, QueueType queueType, FileQueryParam p, String queueId) {
        super(sortType, queueType, queueId);

        mAPIName = BaseApplication.getAppContext().getString(R.string.api_get_app_phr);
        ap_token = p.getApToken();
        Access_token = p.getAccessToken();
        mOKRequest = new OkHttpRequest(com.galvonex.phr.connection.request.ApiUrls.getAccessPhrDataWeb(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(p.toJson());
        accessType = p.getAccessType();
        AccessPHRName = p.getAccessPhrName();
    }

    @Override
    public void onRun() {
        super.onRun();
        if (mOKRequest == null)
            return;


        RequestResult requestResult = mOKRequest.execute();
        if (requestResult.isSuccess()) {
            PhrDataResponse object = new PhrDataResponse(requestResult.body);
            // The labels are set before the result check, so they are already present on the
            // object that onSuccess receives.
            object.setStatus(accessType);
            object.setNote(AccessPHRName);
            Log.d("GetAppPHRData", "ServerPHRData excetResult=" + object.isExecuteResult());
            if (object != null && object.isExecuteResult()) {
                // Null or empty PHR data fails the job with the server's execute state and
                // message, even though the call itself returned a successful result.
                if(object.getPhrData()!=null && object.getPhrData().length()>0) {
                    this.onSuccess(object, object.hasExecuteState(), true);
                }else {
                    this.onFail(null, true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, object.getExecuteState() + "", object.getErrorMessage(), mAPIName);
                }
            } else {
                Log.d("GetAppPHRData", "result fail");
                // Failed reply: there is no state-0 shortcut here, so the job fails with the true
                // flag and is reported.
                this.onFail(null, true);
                PhrRequestService.getInstance().reportError(ap_token, Access_token, object.getExecuteState() + "", object.getErrorMessage(), mAPIName);
            }
        } else {
            Log.d("GetAppPHRData", "connection fail");
            // Transport failure passes false to onFail and reports the HTTP status and message
            // under the code APP.
            this.onFail(null, false);
            PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + requestResult.statusCode + " Message:" + requestResult.errorMessage, mAPIName);
        }
    }
}
