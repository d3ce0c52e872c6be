/*
 * Sends one prepared JSON payload to ApiUrls.rawDataUrl as an OkHttp POST and reports how it went.
 * The constructor captures the tokens, flags, both lists and the serialized body from an
 * EpidemicDataParam, and may replace the 30-second timeout with a positive number of seconds read
 * from preferences. run builds a client with that timeout, sets the CK header according to dev
 * mode and enqueues the request. Any status other than 200 is handled like a transport failure:
 * unless silent is set, the lists go to PhrRequestService.storeMeasureList and a
 * GoogleFitSyncEvent carrying false is posted, while a 200 posts one carrying true.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.feed.param.EpidemicDataParam;
import com.galvonex.phr.manager.FirebaseLogManager;
import com.galvonex.phr.manager.PreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.api.PhrRequestService;
import org.greenrobot.eventbus.EventBus;
import app.event.GoogleFitSyncEvent;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class PhrDataUploadThread extends Thread {
    private static String TAG = OkHttpUploadThread.class.getSimpleName();

    private final String ACCOUNT_KEY = "YOUR_CK_KEY";
    private final String DEVICE_KEY = "YOUR_DEV_CK_KEY";

    private String json = "";
    private String token = "";
    private String successTitle = "";
    private String apToken = "";
    private String accessToken = "";
    private boolean isAuto;
    private boolean notifyUi;
    /**
     * With silent set, the callbacks only write the FirebaseLogManager lines on failure and do
     * nothing at all on success.
     */
    private boolean silent;
    private int timeoutMs = 30 * 1000;//預設上傳給phr的等待的時間
    /**
     * Raw lists kept by reference, not copied, and used only to hand back to storeMeasureList
     * after a failed upload that is not silent.
     */
    ArrayList dataList;
    ArrayList tagList;

    /**
     * The body is serialized once, here, from param.toJson, and run sends that string as it
     * stands.
     */
    public PhrDataUploadThread(EpidemicDataParam param, boolean isAuto, boolean notifyUi, ArrayList dataList, ArrayList tagList,boolean silent/*隱藏上傳步數當下的API*/) {
        super();

        successTitle = BaseApplication.getAppContext().getString(R.string.upload_success);
        apToken = param.getApToken();
        accessToken = param.getAccessToken();
        json = param.toJson();
        token = ApiUrls.rawDataUrl();
        this.isAuto = isAuto;
        this.notifyUi = notifyUi;
        this.dataList = dataList;
        this.tagList = tagList;
        this.silent = silent;

        // Example: a stored value of "45" gives 45000 ms. "0", a negative number or text that
        // Integer.parseInt rejects keeps 30000 ms, and the parse error is only printed.
        if (StringUtils.isNotEmpty(PreferenceManager.getInstance().getMqttTimeout())) {
            try {
                int timeout = Integer.parseInt(PreferenceManager.getInstance().getMqttTimeout());
                if (timeout > 0) {
                    timeoutMs = timeout * 1000;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void run() {
        super.run();

        // The one timeout value is applied to connect, read and write alike.
        // retryOnConnectionFailure lets OkHttp retry some connection problems itself before
        // onFailure is reached.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(ApiUrls.rawDataUrl());
        // In dev mode DEVICE_KEY is sent as the CK header, otherwise ACCOUNT_KEY.
        requestBuilder.header("CK", ApiUrls.isDevMode() ? DEVICE_KEY : ACCOUNT_KEY);

        RequestBody body = RequestBody.create(json, MediaType.parse("application/json; charset=utf-8"));
        requestBuilder.post(body);
        Request request = requestBuilder.build();

        // enqueue returns at once, so run ends before the outcome is known. Both callbacks run
        // later on OkHttp's dispatcher threads, and the events are posted from there.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                String errStr ="";

                // If building the stack-trace text throws, errStr stays empty and the exception
                // goes to logcat instead, so the Firebase line below is still written.
                try{
                     errStr = Log.getStackTraceString(e);

                }catch (Exception ev){
                    Log.e(TAG,"okHttpClient onFailure exception: ",e);
                }

                FirebaseLogManager.getInstance().log("步數上傳失敗(onFailure)："+errStr);

                // A failure stores the lists back for a later retry. A silent
                // upload neither stores them back nor posts an event.
                if(!silent){
                    //若是失敗，資料必須回存
                    PhrRequestService.getInstance().storeMeasureList(apToken, accessToken, isAuto, notifyUi, tagList, dataList);

                    // The first argument carries the outcome, false here. isAuto and notifyUi pass
                    // through unchanged from the constructor.
                    EventBus.getDefault().post(new GoogleFitSyncEvent(false, isAuto, notifyUi,false));
                }


            }

            @Override
            public void onResponse(Call call, Response response) {

                // A non-200 status is a failure too: the lists are stored back and the event
                // reports it, as after a transport failure.
                if(response.code()!=200) {
                    FirebaseLogManager.getInstance().log("上傳失敗(onResponse)，code=" + response.code());
                    if(!silent){
                        PhrRequestService.getInstance().storeMeasureList(apToken, accessToken, isAuto, notifyUi, tagList, dataList);
                        EventBus.getDefault().post(new GoogleFitSyncEvent(false, isAuto, notifyUi,false));
                    }
                } else if(!silent){
                    // A 200 stores nothing back: the lists are dropped and only the success event
                    // is posted.
                    EventBus.getDefault().post(new GoogleFitSyncEvent(true, isAuto, notifyUi,false));
                }
                // Closing releases the response's connection and runs after either status branch.
                response.close();
            }
        });
    }

}
