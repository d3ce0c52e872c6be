package app.codec;

import n5.w_2;
import n5.y_2;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.RealConnection;

/**
 * Writes one request and reads its response over the connection returned by getConnection.
 */
public interface RequestCodec {

    RealConnection getConnection();

    y_2 openResponseBody(Response response);

    long reportedContentLength(Response response);

    void cancel();

    void writeRequestHeaders(Request request);

    w_2 createRequestBody(Request request, long contentLength);

    void flushRequest();

    void finish();

    Response.Builder readResponseHeaders(boolean expectContinueHeader);
}
