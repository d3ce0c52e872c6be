/*
 * Deletes one PHR entry on the server and then removes the same entry from the local store. The
 * constructor keeps both tokens and the file name from a PhrFileParam2 and builds a POST with the
 * param as JSON. onRun executes the request and parses the body as an EmptyResponseN. Only a true
 * executed flag deletes the local copy, and it does so before onSuccess is called. A rejection or
 * a connection failure leaves local data as it was and is reported to PhrRequestService.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiResponse;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.PhrFileParam2;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.EmptyResponseN;

public class DeleteAppPHRInfo extends BaseRequestQueue {

    /**
     * The tokens are filled in the constructor and read only by the error reports.
     */
    private String ap_token;
    private String Access_token;
    /**
     * The file name is kept from the param so the local delete targets the same entry the server
     * removed.
     */
    private String phrFileName;

    public DeleteAppPHRInfo(int key,
                            QueueType type,
                            PhrFileParam2 param,
                            String callerName) {

        super(key, type, callerName);

        mAPIName = BaseApplication.getAppContext().getString(R.string.loading_delete_phr_info);
        ap_token = param.getApToken();
        Access_token = param.getAccessToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getDeletePhrInfoUrl(), OkHttpRequest.RequestType.POST);
        // The JSON body is built now; the request is sent only when onRun runs.
        mOKRequest.addJsonString(param.toJson());
        phrFileName = param.getFileName();
    }

    @Override
    public void onRun() {
        super.onRun();

        // If no request exists, neither the local store nor the callbacks are touched.
        if(mOKRequest != null){
            RequestResult result = mOKRequest.execute();

            if(result.isSuccess()){
                ApiResponse response = new EmptyResponseN(result.body);
                Log.d("DeleteAppPHRInfo", "ServerDeletePHRInfo excetResult=" + response.isExecuteResult());

                if (response.isExecuteResult()) {

                    // The local entry is removed only after the server confirms, so a rejected
                    // delete keeps both copies.
                    PhrDataStore.getInstance().deletePhrInfo(phrFileName);

                    onSuccess(result, response.hasExecuteState(), true);
                }else{
                    // True marks a server rejection; the connection branch passes false.
                    onFail(null, true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, response.getExecuteState() + "",response.getErrorMessage(),mAPIName);
                }
            }else{
                Log.d("DeleteAppPHRInfo", "connection fail");
                onFail(null, false);
                // Example: status 403 with message "forbidden" gives "APP" and "Code:403
                // Message:forbidden".
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:"+result.statusCode+" Message:"+result.errorMessage, mAPIName);
            }
        }
    }
}
