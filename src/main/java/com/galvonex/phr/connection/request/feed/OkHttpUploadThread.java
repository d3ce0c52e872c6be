/*
 * Posts an epidemic data payload as JSON to the raw-data endpoint on a background thread and tells
 * the user the outcome with a toast. The constructor serializes the parameter once and captures a
 * main-looper Handler. run() builds a new OkHttp client, adds the CK header chosen by dev mode,
 * and enqueues the call, so the result arrives on an OkHttp callback thread. Both callbacks log to
 * FirebaseLogManager, post the toast through the main Handler, and then turn auto upload back on
 * in HealthSettings.
 */
package com.galvonex.phr.connection.request.feed;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import app.session2.HealthSettings;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.feed.param.EpidemicDataParam;
import com.galvonex.phr.manager.FirebaseLogManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUploadThread extends Thread {

    /**
     * Shared by all instances and read through getLogTag() from the anonymous callback.
     */
    private static String logTag = "b";

    private final String prodCheckKey = "YOUR_PROD_CK";
    private final String testCheckKey = "YOUR_TEST_CK";

    private String jsonBody = "";
    private Handler mainHandler;

    public OkHttpUploadThread(EpidemicDataParam param) {
        // The body is serialized here on the creating thread, so later changes to param do not
        // change what run() sends.
        jsonBody = param.toJson();
        // Bound to the main looper so that callbacks running on OkHttp worker threads can hand the
        // Toast work back to the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    static String getLogTag() {
        return logTag;
    }

    @Override
    public void run() {
        super.run();

        OkHttpClient okHttpClient;

        // Each 30 * 1000 ms is 30 seconds for connect, write and read. A new client is built on
        // every run.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(30*1000, TimeUnit.MILLISECONDS)
                .readTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .build();

        Request.Builder builder = new Request.Builder();
        builder.url(ApiUrls.rawDataUrl());
        // The key is picked when run() executes, so the dev mode setting at send time decides
        // which key goes out.
        builder.addHeader("CK", ApiUrls.isDevMode() ? testCheckKey : prodCheckKey);
        RequestBody requestBody = RequestBody.create(jsonBody, MediaType.parse("application/json; charset=utf-8"));
        builder.post(requestBody);

        Call call = okHttpClient.newCall(builder.build());
        // enqueue returns at once, so run() ends before either callback fires.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // --- Report Error ---------------------------------------------
                String errStackTrace = "";
                // If formatting the trace throws, errStackTrace stays empty and the Firebase line
                // carries only its prefix.
                try {
                    errStackTrace = Log.getStackTraceString(e);
                } catch (Exception ex) {
                    Log.e(getLogTag(), "okHttpClient onFailure exception: ", e);
                }
                FirebaseLogManager.getInstance().log("上傳失敗(onFailure)：" + errStackTrace);
                // flush follows log directly so the failure entry is pushed out right away.
                FirebaseLogManager.getInstance().flush();
                // ---------------------------------------------------------------

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BaseApplication.getAppContext(), R.string.blood_reupload_error, Toast.LENGTH_LONG).show();
                    }
                });
                // Auto upload is re-enabled after a failure as well as after a response, so the
                // flag does not depend on the outcome.
                HealthSettings.getInstance().setAutoUpload(true);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                // Only the status code is used. The body is never read, and closing releases the
                // connection.
                response.close();
                // Only exactly 200 counts as success. Any other code, including other 2xx codes
                // such as 204, shows the error toast.
                if (code == 200) {
                    FirebaseLogManager.getInstance().log("上傳成功");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BaseApplication.getAppContext(), R.string.blood_reupload_success, Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    FirebaseLogManager.getInstance().log("上傳失敗(onResponse)，code=" + response.code());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BaseApplication.getAppContext(), R.string.blood_reupload_error, Toast.LENGTH_LONG).show();
                        }
                    });
                }
                FirebaseLogManager.getInstance().flush();
                // This is the same reset as in onFailure, so every call that completes ends with
                // auto upload enabled.
                HealthSettings.getInstance().setAutoUpload(true);
            }
        });

    }
}
