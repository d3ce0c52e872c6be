/*
 * Downloads six RSS feeds one after another with GET requests and stores each feed's items in
 * PhrDataStore. Each set is keyed by the feed's position, from "0" through "5". The feeds are
 * independent of each other: a failed fetch is reported and the remaining calls still run. onRun
 * finishes with onSuccess whether or not individual feeds failed.
 */
package com.galvonex.phr.connection.request.feed;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.ServerConfig;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.RssFeedParser;

public class GetRSS extends BaseRequestQueue {

    public GetRSS(int id, QueueType type, String name) {
        super(id, type, name);
        mAPIName = BaseApplication.getAppContext().getString(R.string.get_rss);
    }

    /**
     * Each call replaces mOKRequest, so after onRun it holds the request for the last feed.
     */
    private void getRSS(int index, String url) {
        mOKRequest = new OkHttpRequest(ServerConfig.url(url), OkHttpRequest.RequestType.GET);

        RequestResult mRequestResult = mOKRequest.execute();

        if (mRequestResult.isSuccess()) {
            Log.d("GetRSS", "connection success");

            // The index serves both as the parser's label and as the storage key; for example,
            // SRC_RSS[2] is stored under "2".
            RssFeedParser response = new RssFeedParser(String.valueOf(index), mRequestResult.body);

            PhrDataStore.getInstance().insertRssItems(String.valueOf(index), response.getItems());
        } else {
            // Unlike the other request classes, this report uses the raw HTTP status as the error
            // code instead of "APP".
            PhrRequestService.getInstance().reportError(ap_token, Access_token, mRequestResult.statusCode + "", mRequestResult.errorMessage, mAPIName);
        }
    }

    @Override
    public void onRun() {
        super.onRun();

        String[] SRC_RSS = {
                "http://feeds.example/xml/cp/cp_881.xml",
                "http://feeds.example/xml/cp/cp_2141.xml",
                "http://feeds.example/xml/cp/cp_2301.xml",
                "http://feeds.example/xml/cp/cp_2761.xml",
                "http://feeds.example/xml/cp/cp_2756.xml",
                "http://feeds.example/xml/cp/cp_2785.xml"};

        getRSS(0, SRC_RSS[0]);
        getRSS(1, SRC_RSS[1]);
        getRSS(2, SRC_RSS[2]);
        getRSS(3, SRC_RSS[3]);
        getRSS(4, SRC_RSS[4]);
        getRSS(5, SRC_RSS[5]);

        // Reached after all six fetches whatever their results, so individual failures are visible
        // only through the error reports.
        onSuccess(null, true);
    }
}
