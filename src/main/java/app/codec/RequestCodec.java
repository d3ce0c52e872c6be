/*
 * Declares the operations for one HTTP exchange over an OkHttp RealConnection: writing request
 * headers and a body Sink, flushing and finishing the request, reading response headers, opening
 * the response body as a Source, and cancelling.
 */
package app.codec;

import okio.Sink;
import okio.Source;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.RealConnection;

public interface RequestCodec {

    RealConnection getConnection();

    Source openResponseBody(Response response);

    long reportedContentLength(Response response);

    void cancel();

    void writeRequestHeaders(Request request);

    Sink createRequestBody(Request request, long contentLength);

    void flushRequest();

    void finish();

    Response.Builder readResponseHeaders(boolean expectContinueHeader);
}
