/*
 * Queued request job that fetches per-date health-record quantities for one record name and type,
 * and keeps PhrDataStore in step with the reply. The constructor posts the tag query and copies
 * the record name, access type and allow-empty-tag flag from the parameter. After the base onRun,
 * onRun executes the request synchronously. Returned items are inserted, while a null item list or
 * execute state 0 deletes the stored quantities for that name and type; both paths succeed. When
 * the flag was set, a successful reply is also posted as a PhrQuantityDeleteEvent after onSuccess.
 */
package com.galvonex.phr.connection.request.feed;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import org.greenrobot.eventbus.EventBus;
import app.event.PhrQuantityDeleteEvent;
import app.phr.response.PhrDataListResponse;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.PhrTagQueryParam;

//個人群組某"日期"健康資訊數量
public class GetAppPHRDataQuantityByDate extends BaseRequestQueue {
    private String Access_token, ap_token;
    private String AccessPHRName;
    private int phrType;
    /**
     * Comes from p.isAllowEmptyTag(). When it is true, onRun posts the parsed response on the
     * EventBus after success.
     */
    private boolean needToDelete;

    public GetAppPHRDataQuantityByDate(int sortType, QueueType queueType, PhrTagQueryParam p, String queueId) {
        super(sortType, queueType, queueId);

        mAPIName = BaseApplication.getAppContext().getString(R.string.api_quantity_by_date);
        ap_token = p.getApToken();
        Access_token = p.getAccessToken();
        mOKRequest = new OkHttpRequest(com.galvonex.phr.connection.request.ApiUrls.getAccessPhrQuantityByDateWeb(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(p.toJson());
        AccessPHRName = p.getAccessPhrName();
        // Stored as an int and turned into a string key at use. For example, type 3 becomes "3",
        // and the same key plus AccessPHRName addresses both inserts and deletes.
        phrType = p.getAccessType();
        needToDelete = p.isAllowEmptyTag();
    }

    @Override
    public void onRun() {
        super.onRun();
        if (mOKRequest == null)
            return;

        RequestResult requestResult = mOKRequest.execute();
        if (requestResult.isSuccess()) {
            PhrDataListResponse object = new PhrDataListResponse(requestResult.body);
            Log.d("QuantityByDateRequest", "ServerPHRDataQuantityByDate excetResult=" + object.isExecuteResult());
            if (object != null && object.isExecuteResult()) {
                // There are three cases: a non-empty list inserts, a null list deletes, and an
                // empty non-null list leaves the store unchanged.
                if (object.getItems() != null && object.getItems().size() > 0) {
                    PhrDataStore.getInstance().insertPhrQuantity(AccessPHRName, object.getItems(), phrType + "");
                } else if (object.getItems() == null) {
                    PhrDataStore.getInstance().deletePhrQuantity(AccessPHRName, phrType + "");
                }
                this.onSuccess(requestResult, object.hasExecuteState(), true);
                // The event goes out only on the successful-reply branch and after onSuccess. The
                // state-0 branch deletes data but posts nothing.
                if (needToDelete) {
                    EventBus.getDefault().post(new PhrQuantityDeleteEvent(true, object));
                }
            } else {
                // State 0 is treated as "no quantities": stored rows for this name and type are
                // deleted, and onSuccess gets null instead of the request result.
                if(object.getExecuteState()==0) {
                    PhrDataStore.getInstance().deletePhrQuantity(AccessPHRName, phrType + "");
                    this.onSuccess(null, object.hasExecuteState(), true);
                }else {
                    this.onFail(null, true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, object.getExecuteState() + "", object.getErrorMessage(), mAPIName);
                }
            }
        } else {
            Log.d("QuantityByDateRequest", "connection fail");
            // Transport failure passes false to onFail and reports the HTTP status and message
            // under the code APP.
            this.onFail(null, false);
            PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + requestResult.statusCode + " Message:" + requestResult.errorMessage, mAPIName);
        }
    }
}
