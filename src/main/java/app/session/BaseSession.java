/*
 * Keeps the stream client and request for subclasses, and on construction opens the request's
 * target through the client, wrapping it in a BufferedDataStream held as source.
 */
package app.session;

import stream.BufferedDataStream;
import stream.DataStream;
import stream.StreamClient;

public class BaseSession implements Session {
    protected final StreamClient client;
    protected final SessionRequest request;
    protected final DataStream source;

    public BaseSession(StreamClient client, SessionRequest request) {
        this.client = client;
        this.request = request;
        this.source = new BufferedDataStream(client.open(request.getTarget()));
    }

}
