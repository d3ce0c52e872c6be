/*
 * Deletes a family member's record on the server and, once the server confirms, removes the
 * matching local authorizations. The constructor keeps both tokens and the family id from a
 * FamilyIdTokenParam and builds a POST with the param as JSON. On success, onRun clears the local
 * store for that id, posts DeleteFamilyMembersEvent(true) and then calls onSuccess. A rejection
 * calls onFail, posts the event with false and reports the error. A connection failure posts no
 * event and only reports.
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
import com.galvonex.phr.connection.request.feed.param.FamilyIdTokenParam;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import org.greenrobot.eventbus.EventBus;
import app.event.DeleteFamilyMembersEvent;
import app.phr.response.EmptyResponseK;

public class DeleteAppFamilyMembers extends BaseRequestQueue {

    /**
     * The tokens are set in the constructor and used only in the error reports.
     */
    private String ap_token;
    private String Access_token;
    /**
     * The family id is taken from the param so that onRun can clear the same id from the local
     * store after the server deletes it.
     */
    private String familyId;

    public DeleteAppFamilyMembers(int key,
                                  QueueType type,
                                  FamilyIdTokenParam param,
                                  String callerName) {

        super(key, type, callerName);

        mAPIName = BaseApplication.getAppContext().getString(R.string.loading_del_family);
        ap_token = param.getApToken();
        Access_token = param.getAccessToken();
        // The request goes to the family-member delete URL with the param as its JSON body.
        mOKRequest = new OkHttpRequest(ApiUrls.getDeleteChtFamilyMembersUrl(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(param.toJson());
        familyId = param.getFamilyId();
    }

    @Override
    public void onRun() {
        super.onRun();

        if(mOKRequest != null){
            RequestResult result = mOKRequest.execute();

            if(result.isSuccess()){
                ApiResponse response = new EmptyResponseK(result.body);
                Log.d("DeleteAppFamilyMembers", "ServerDeleteFamilyMembers exectResult=" + response.isExecuteResult());

                if (response.isExecuteResult()) {
                    // The local authorizations and their items are removed before the event is
                    // posted, so subscribers already see the reduced data.
                    PhrDataStore.getInstance().deleteAuthorizations(true, familyId);
                    PhrDataStore.getInstance().deleteAuthorizationItems(true, familyId);

                    DeleteFamilyMembersEvent event =  new DeleteFamilyMembersEvent (true);
                    EventBus.getDefault().post(event);

                    // The parsed response, not the raw HTTP result, is the first argument of
                    // onSuccess here.
                    onSuccess(response, response.hasExecuteState(), true);

                }else{
                    // On rejection the local store is left untouched; onFail runs first and the
                    // false event follows.
                    onFail(null, true);

                    DeleteFamilyMembersEvent event =  new DeleteFamilyMembersEvent (false);
                    EventBus.getDefault().post(event);

                    PhrRequestService.getInstance().reportError(ap_token, Access_token, response.getExecuteState() + "",response.getErrorMessage(),mAPIName);
                }
            }else{
                Log.d("DeleteAppFamilyMembers", "connection fail");
                // No DeleteFamilyMembersEvent is posted on connection failure, so listeners
                // waiting on the event get no signal.
                onFail(null, false);
                // Example: status 500 with message "error" is reported as "APP" and "Code:500
                // Message:error".
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:"+result.statusCode+" Message:"+result.errorMessage, mAPIName);
            }
        }
    }
}
