/*
 * Handles a response on the UI thread. It stops the loading indicator, classifies the record, runs
 * one type-specific parser and finally updateUiByRecordType.
 */
package com.galvonex.app.phr.fragment.service.epidemic;

import org.apache.commons.lang3.StringUtils;

class ResponseParseRunnable implements Runnable {
    final ResponseCallback callback;

    ResponseParseRunnable(ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.setLoading(false);

        callback.fragment.parseRecordType(callback.event.response);

        // Both test types contain "快篩". Anything other than 自覺, including 疫苗 or null, uses the
        // vaccine parser.
        if (StringUtils.contains(callback.fragment.recordType, "快篩")) {
            callback.fragment.parseAntigenResponse(callback.event.response);
        } else if (StringUtils.contains(callback.fragment.recordType, "自覺")) {
            callback.fragment.parseSelfPerceivedResponse(callback.event.response);
        } else {
            callback.fragment.parseVaccineResponse(callback.event.response);
        }

        callback.fragment.updateUiByRecordType();
    }
}
