/*
 * Fetches the user's health product tickets, filtered by a type and status parameter, and stores
 * them through PhrDataStore.insertProducts. The constructor copies both tokens and builds a POST
 * request carrying the parameter's JSON. onRun parses the body into a TicketListRequest. On an
 * accepted response it stores the tickets and passes that parsed object to onSuccess. Rejections
 * and transport failures call onFail and are reported through PhrRequestService.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.TypeStatusParam;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.TicketListRequest;

public class GetSelectLandseedUserHealthproduct extends BaseRequestQueue {
    /**
     * Tokens from the constructor, read only when onRun reports an error.
     */
    private String ap_token;
    private String Access_token;

    public GetSelectLandseedUserHealthproduct(int id, QueueType type, TypeStatusParam typeStatusParam, String name) {
        super(id, type, name);
        mAPIName = BaseApplication.getAppContext().getString(2131886177);
        ap_token = typeStatusParam.getApToken();
        Access_token = typeStatusParam.getAccessToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getSelectLandseedUserHealthProduct(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(typeStatusParam.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();
        if (mOKRequest != null) {
            RequestResult mRequestResult = mOKRequest.execute();
            if (mRequestResult.isSuccess()) {
                TicketListRequest res = new TicketListRequest(mRequestResult.body);

                if (res.isExecuteResult()) {
                    // The store is written before onSuccess, so success handlers can read the
                    // tickets from PhrDataStore as well as from the response.
                    PhrDataStore.getInstance().insertProducts(res.getTickets());

                    onSuccess(res, res.hasExecuteState(), true);
                } else {
                    Log.d("GetPartnerUserProduct", "result fail");
                    // true tells the queue that the server answered but refused the request.
                    onFail(null, true);
                    PhrRequestService.getInstance().reportError(ap_token, Access_token, res.getExecuteState() + "", res.getErrorMessage(), mAPIName);
                }
            } else {
                Log.d("GetPartnerUserProduct", "connection fail");
                onFail(null, false);
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + mRequestResult.statusCode + " Message:" + mRequestResult.errorMessage, mAPIName);
            }
        }
    }
}
