/*
 * Posts an epidemic data payload as JSON to the raw-data endpoint through the application's Volley
 * request queue. The constructor captures the API name, tokens, serialized body and URL. run()
 * defines listeners that only log, and builds a JsonObjectRequest whose body and headers come from
 * overrides. It then sets a retry policy and hands the request to HBApplication. Because the
 * request is queued, run() returns at once and the listeners fire later.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galvonex.app.phr.HBApplication;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.feed.param.EpidemicDataParam;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.android.volley.toolbox.JsonObjectRequest;

public class VolleyRequestThread extends Thread {
    /**
     * Shared by all instances and read through getLogTag() from the listeners.
     */
    private static String logTag = "a";

    private final String prodCheckKey = "YOUR_PROD_CK";
    private final String testCheckKey = "YOUR_TEST_CK";

    private String jsonBody = "";
    private String url = "";
    private String apiName = "";
    private String apiToken = "";
    private String accessToken = "";

    public VolleyRequestThread(EpidemicDataParam param) {
        apiName = BaseApplication.getAppContext().getString(R.string.api_app_uploadRawData);
        apiToken = param.getApToken();
        accessToken = param.getAccessToken();
        jsonBody = param.toJson();
        // The URL is resolved at construction time, while the CK header is chosen each time Volley
        // asks for headers.
        url = ApiUrls.rawDataUrl();
    }

    static String getLogTag(){
        return logTag;
    }

    @Override
    public void run() {
        super.run();

        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                // The cast holds because responses go through the JsonObjectRequest parsing below,
                // which yields JSONObject results.
                logSuccess((JSONObject)o);
            }

            public void logSuccess(JSONObject response) {
                Log.d(getLogTag(), "Success: " + response.toString());
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(getLogTag(), "Error: " + error.getMessage());
                // networkResponse is null when no HTTP reply was received, for example after a
                // timeout.
                if (error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                }
            }
        };

        // No body object is given to the constructor. The JSON is supplied through getBody() below.
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, url, null, listener, errorListener) {

            // An empty body is treated as an empty JSON object
            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                // An empty reply would fail JSON parsing, so it becomes an empty JSONObject with
                // no cache entry.
                if( response != null &&
                        response.data.length == 0 ) {
                    return Response.success(new JSONObject(), null);
                }
                return super.parseNetworkResponse(response);
            }

            @Override
            public byte[] getBody() {
                // The raw string is sent as UTF-8 bytes, in place of a body built from the null
                // JSONObject passed to the constructor.
                return jsonBody == null ? null : jsonBody.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public Map getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("CK", ApiUrls.isDevMode() ? testCheckKey : prodCheckKey);
                // These headers ask the server to close the connection after replying and not to
                // compress the body.
                headers.put("Connection", "close");
                headers.put("Accept-Encoding", "identity");
                return headers;
            }
        };

        // The first attempt times out after 5000 ms, with up to 3 retries. A multiplier of 1.0
        // adds the current timeout each time, so the 4 attempts wait 5000, 10000, 20000 and 40000
        // ms.
        stringRequest
                .setRetryPolicy(new DefaultRetryPolicy(
                        5000,
                        3,
                        1.0f
                ));

        // The tag "queue_tag" groups this request in the queue, so requests with that tag can be
        // cancelled together.
        HBApplication.getInstance().addToRequestQueue(stringRequest, "queue_tag");

    }
}
