package com.galvonex.phr.connection.request.feed;

import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.feed.param.AbstractParamThree2;

/**
 * Queue type with no address in the app: no request is built, so onRun sends nothing.
 */
public class GetAccessTokenByQRCode extends BaseRequestQueue {

    public GetAccessTokenByQRCode(int priority, QueueType type, AbstractParamThree2 param, String singleId) {
        super(priority, type, singleId);
        mAPIName = "GetAccessTokenByQRCode";
    }
}
