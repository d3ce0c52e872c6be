/*
 * Sends one HTTP request with HttpURLConnection and turns the outcome into a RequestResult.
 * Callers first add headers, URL parameters and either a JSON string or form fields, then call
 * execute(). The URL parameters go into the query string, the JSON string or the encoded form
 * fields become the body, and the response text is read with the same charset. A timeout, an I/O
 * error and any other exception each set a different error type on the result.
 */
package com.galvonex.phr.connection.request;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request sent with HttpURLConnection. Like OkHttpRequest, execute() catches every
 * failure and reports it only through the returned RequestResult.
 */
public class BaseRequest implements Serializable {
    /**
     * Used to encode the query, the form body and the JSON bytes, and to decode the response.
     * Being protected, a subclass can change all four together.
     */
    protected String mCharset = "UTF-8";
    /**
     * Both timeouts are in milliseconds: 30 seconds to connect and 30 seconds between reads.
     */
    private int CONNECTION_TIMEOUT = 30000;
    private int READ_TIMEOUT = 30000;
    private String mUrl;
    private RequestType mRequestType;
    private String mJsonString;
    /**
     * These maps keep insertion order, so parameters are sent in the order they were added.
     * Putting a key again replaces its value but keeps its first position.
     */
    private LinkedHashMap<String, String> mHeaders = new LinkedHashMap<>();
    private LinkedHashMap<String, String> mUrlParams = new LinkedHashMap<>();
    private LinkedHashMap<String, String> mEntities = new LinkedHashMap<>();

    public enum RequestType {
        POST,
        GET,
        PUT,
        DELETE
    }

    public BaseRequest(String url, RequestType requestType) {
        this.mUrl = url;
        this.mRequestType = requestType;
    }

    public synchronized void addHeader(String headerKey, String headerValue) {
        mHeaders.put(headerKey, headerValue);
    }

    public synchronized void addUrlParameter(String paramName, String paramValue) {
        mUrlParams.put(paramName, paramValue);
    }

    /**
     * A JSON string takes precedence: once set, any form fields added through addEntity are not
     * sent.
     */
    public synchronized void addJsonString(String jsonString) {
        this.mJsonString = jsonString;
    }

    /**
     * A form field; the fields are sent as an application/x-www-form-urlencoded body.
     */
    public synchronized void addEntity(String name, String value) {
        mEntities.put(name, value);
    }

    public RequestResult execute() {
        RequestResult result = new RequestResult();
        HttpURLConnection connection = null;
        try {
            String query = encode(mUrlParams);
            // An empty parameter map gives an empty query, so no trailing "?" is added to the URL.
            connection = (HttpURLConnection) new URL(query.isEmpty() ? mUrl : mUrl + "?" + query).openConnection();
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod(mRequestType.name());
            for (Map.Entry<String, String> entry : mHeaders.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
            byte[] body = null;
            if (mJsonString != null) {
                // This Content-Type replaces any Content-Type set earlier through addHeader,
                // because setRequestProperty overwrites the value for the same key.
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                body = mJsonString.getBytes(mCharset);
            } else if (!mEntities.isEmpty()) {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                body = encode(mEntities).getBytes(mCharset);
            }
            if (body != null) {
                connection.setDoOutput(true);
                // The output stream is closed before getResponseCode is called, so the whole body
                // is written before the response is read.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            result.statusCode = connection.getResponseCode();
            // Codes of 400 and above are read from the error stream. That stream can be null, and
            // then body stays null.
            InputStream in = result.statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                result.body = bytes.toString(mCharset);
            }
        } catch (SocketTimeoutException e) {
            result.errorType = RequestResult.ErrorType.TIMEOUT;
            result.errorMessage = e.getMessage();
        } catch (java.io.IOException e) {
            result.errorType = RequestResult.ErrorType.CONNECTION;
            result.errorMessage = e.getMessage();
        } catch (Exception e) {
            result.errorType = RequestResult.ErrorType.EXCEPTION;
            result.errorMessage = e.getMessage();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Joins the pairs as key=value with "&" between them, URL-encoding both sides. Example:
     * {"a":"1 2","b":"x"} gives "a=1+2&b=x".
     */
    private String encode(Map<String, String> values) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(URLEncoder.encode(entry.getKey(), mCharset)).append("=").append(URLEncoder.encode(entry.getValue(), mCharset));
        }
        return sb.toString();
    }
}
