/*
 * Mutable holder for one request's outcome: status, body, error kind and message, plus a cookie
 * list created by the first addCookie.
 */
package com.galvonex.phr.connection.request;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

public class RequestResult {
    public ErrorType errorType = ErrorType.NOERROR;
    public String errorMessage = "";
    public List cookies;
    public String body;
    public int statusCode = -1;
    public void addCookie(HttpCookie cookie) {
        if (cookies == null) {
            cookies = new ArrayList();
        }
        cookies.add(cookie);
    }
    public boolean isSuccess() {
        // Redirect codes 3xx count as success; the default -1, meaning no response, fails.
        if (statusCode >= 200 && statusCode < 400) {
            return true;
        }
        return false;
    }
    public enum ErrorType {
        NOERROR,
        EXCEPTION,
        CONNECTION,
        TIMEOUT
    }

}
