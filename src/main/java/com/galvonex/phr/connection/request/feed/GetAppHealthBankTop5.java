package com.galvonex.phr.connection.request.feed;

import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.feed.param.BaseFeedParam2;

/**
 * Queue type with no address in the app: no request is built, so onRun sends nothing.
 */
public class GetAppHealthBankTop5 extends BaseRequestQueue {

    public GetAppHealthBankTop5(int priority, QueueType type, BaseFeedParam2 param, String singleId) {
        super(priority, type, singleId);
        mAPIName = "GetAppHealthBankTop5";
    }
}
