/*
 * Queued request job that downloads the app's introduction document and hands it to several
 * PhrDataStore parsers. The constructor posts the token parameters to the intro endpoint, and
 * onRun executes the request synchronously after the base onRun. When the reply succeeds and
 * carries a non-empty intro string, that same string is passed in turn to five store methods:
 * points, disclaimer, hospital groups, contact phone and about info. Unlike several sibling jobs,
 * there is no execute-state-0 shortcut, so any unsuccessful reply fails and is reported.
 */
package com.galvonex.phr.connection.request.feed;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.AppIntroResponse;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.SimpleTokenParam;

//取得app基本資料
public class GetAppIntroXML extends BaseRequestQueue {
    private String Access_token, ap_token;

    public GetAppIntroXML(int sortType, QueueType queueType, SimpleTokenParam p, String queueId) {
        super(sortType, queueType, queueId);

        // The label comes from the api_get_hospital_maintance string resource and is used only in
        // error reports.
        mAPIName = BaseApplication.getAppContext().getString(R.string.api_get_hospital_maintance);
        ap_token = p.getApToken();
        Access_token = p.getAccessToken();
        mOKRequest = new OkHttpRequest(com.galvonex.phr.connection.request.ApiUrls.getAppIntroXmlUrl(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(p.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();
        if (mOKRequest == null)
            return;


        RequestResult requestResult = mOKRequest.execute();
        if (requestResult.isSuccess()) {
            AppIntroResponse object = new AppIntroResponse(requestResult.body);
            if (object != null && object.isExecuteResult()) {
                // Each store method receives the whole intro string. None of them runs when the
                // string is null or empty, so previously stored values stay as they were while the
                // job still succeeds.
                if(object.getAppIntro()!=null && object.getAppIntro().length()>0) {
                    PhrDataStore.getInstance().parseHamiPoints(object.getAppIntro());
                    PhrDataStore.getInstance().parseDisclaimer(object.getAppIntro());
                    PhrDataStore.getInstance().parseHospitalGroups(object.getAppIntro());
                    PhrDataStore.getInstance().saveContactTel(object.getAppIntro());
                    PhrDataStore.getInstance().saveAboutPhrInfo(object.getAppIntro());
                }
                this.onSuccess(requestResult, object.hasExecuteState(), true);
            } else {
                // The server answered but reported failure; the true flag separates this from the
                // connection failure below.
                this.onFail(null, true);
                PhrRequestService.getInstance().reportError(ap_token, Access_token, object.getExecuteState() + "", object.getErrorMessage(), mAPIName);
            }
        } else {
            Log.d("GetAppIntroXML", "connection fail");
            // Transport-level failure: onFail gets false, and the report carries the HTTP status
            // and error message under the code APP.
            this.onFail(null, false);
            PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + requestResult.statusCode + " Message:" + requestResult.errorMessage, mAPIName);
        }
    }
}
