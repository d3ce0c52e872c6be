/*
 * Describes one HTTP call and runs it synchronously with OkHttp. Callers set the URL and method in
 * the constructor, add headers, a JSON body and query parameters, then call execute, which reports
 * failures in a RequestResult instead of throwing. Each execute builds its own client with
 * certificate pins for two hosts, 30-second connect and read timeouts and retry on connection
 * failure. POST and PUT always send mJsonString as the body; GET sends none and DELETE sends one
 * only when a string was set.
 */
package com.galvonex.phr.connection.request;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpRequest implements Serializable {
    /**
     * Charset name getUrl passes to URLEncoder for query keys and values.
     */
    protected String mCharset = "UTF-8";
    // 預設連線逾時時間 30秒
    private int CONNECTION_TIMEOUT = 30000;
    // 預設讀取超時時間 30秒
    private int READ_TIMEOUT = 30000;
    private String mUrl;
    private RequestType mRequestType;
    private String mJsonString;
    /**
     * HashMaps, so headers and parameters go out in no fixed order, and adding the same key twice
     * keeps only the last value.
     */
    private HashMap<String, String> mHeaders;
    private HashMap<String, String> mUrlParams;
    /**
     * Content type of every body; its charset makes OkHttp encode the string body as UTF-8.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public enum RequestType {
        POST,
        GET,
        PUT,
        DELETE
    }
    public OkHttpRequest(String url, RequestType requestType) {
        this.mUrl = url;
        this.mRequestType = requestType;
    }
    /**
     * The setters synchronize on this object, but execute does not, so calls should finish before
     * execute runs.
     */
    public synchronized void addHeader(String headerKey, String headerValue) {
        if (this.mHeaders == null) {
            this.mHeaders = new HashMap<>();
        }
        this.mHeaders.put(headerKey, headerValue);
    }
    public synchronized void addJsonString(String jsonString) {
        this.mJsonString = jsonString;
    }
    public synchronized void addUrlParameter(String paramName, String paramValue) {
        if (this.mUrlParams == null) {
            this.mUrlParams = new HashMap<>();
        }
        this.mUrlParams.put(paramName, paramValue);
    }
    public RequestResult execute() {
        RequestResult result = new RequestResult();
        // SSL Pinning
        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add("iot.vendor.example", "sha256/HPxU5PvtB1NQB+SIlnoWV1pJmI5zWLSmN1P+ln8h+KQ=")
                .add("iot.vendor.example", "sha256/tnFqrstaexEa6Zz+CVGGozhI8IF1FafM6uzX3zzHrUI=")
                .add("member.vendor.example", "sha256/37pe0Qnb01R3bKhbSWWOQUFUlP4SS+DbbpP5TZF3+Ig=")
                .add("member.vendor.example", "sha256/tnFqrstaexEa6Zz+CVGGozhI8IF1FafM6uzX3zzHrUI=")
                .build();

        // A new client per call, so no connection pool is shared between requests.
        OkHttpClient client = new OkHttpClient.Builder()
                .certificatePinner(certificatePinner)
                .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .build();
        try {
            // POST and PUT need addJsonString first; a null body string fails in
            // RequestBody.create and is reported as EXCEPTION below.
            if(this.mRequestType == RequestType.POST || this.mRequestType == RequestType.PUT) {
                Request.Builder postRequestBuild;
                RequestBody body = RequestBody.create(JSON, mJsonString);
                postRequestBuild = new Request.Builder()
                        .url(getUrl())
                        .method(this.mRequestType.name(), body);
                if (mHeaders != null && mHeaders.size() > 0) {
                    for (Map.Entry<String, String> entry : mHeaders.entrySet()) {
                        postRequestBuild.addHeader(entry.getKey(), entry.getValue());
                    }
                }
                Response response = client.newCall(postRequestBuild.build())
                        .execute();
                // The body is read for every status, so a 4xx or 5xx reply still carries its text;
                // isSuccess only tells callers whether the code was 200 to 399.
                result.statusCode = response.code();
                if (result.isSuccess()) {
                    result.body = response.body().string();
                } else {
                    result.body = response.body().string();
                }
            } else if(this.mRequestType == RequestType.GET || this.mRequestType == RequestType.DELETE) {
                Request.Builder getRequestBuild;
                // GET always passes null because OkHttp rejects a body on GET; DELETE gets one
                // only if mJsonString was set.
                getRequestBuild = new Request.Builder()
                        .url(getUrl())
                        .method(this.mRequestType.name(),
                                (this.mRequestType == RequestType.DELETE && mJsonString != null)
                                        ? RequestBody.create(JSON, mJsonString) : null);

                if (mHeaders != null && mHeaders.size() > 0) {
                    for (Map.Entry<String, String> entry : mHeaders.entrySet()) {
                        getRequestBuild.addHeader(entry.getKey(), entry.getValue());
                    }
                }
                Response response = client.newCall(getRequestBuild.build())
                        .execute();
                result.statusCode = response.code();
                if (result.isSuccess()) {
                    result.body = response.body().string();
                } else {
                    result.body = response.body().string();
                }
            }
        } catch (Exception e) {
            // Timeouts, pin mismatches and other failures all end here as EXCEPTION with the
            // message; statusCode stays -1 if no response arrived.
            e.printStackTrace();
            result.errorType = RequestResult.ErrorType.EXCEPTION;
            result.errorMessage = e.getMessage();
        } catch (Throwable t) {
            // other errors are ignored and the result is returned as it is
        }
        return result;
    }
    /**
     * Example: base .../list with parameter "q" = "a b" gives .../list?q=a+b, since URLEncoder
     * turns spaces into '+'. With no parameters the URL is returned unchanged.
     */
    protected String getUrl() throws UnsupportedEncodingException {
        String url = this.mUrl;
        if (this.mUrlParams != null && this.mUrlParams.size() >= 1) {
            boolean first = true;
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : this.mUrlParams.entrySet()) {
                if (first) {
                    first = false;
                } else {
                    sb.append("&");
                }

                String value = entry.getValue();
                String key = entry.getKey();
                sb.append(URLEncoder.encode(key, mCharset));
                sb.append("=");
                sb.append(URLEncoder.encode(value, mCharset));
            }
            // The '?' is always added, so mUrl must not hold a query string.
            url += "?";
            url += sb.toString();
        }
        return url;
    }
}
