/*
 * Downloads the user's personal Bluetooth device list and saves it into PhrDataStore, then signals
 * the queue through onSuccess or onFail. The DeviceParam constructor keeps both tokens, points a
 * POST request at the personal device data URL and attaches the parameter's JSON. In onRun,
 * isGetSpecificData chooses between two parsers. One reads an XML payload labelled with tag and
 * publishes it as a SpecificDeviceDataEvent. The other parses a device list. Transport and server
 * failures both go to PhrRequestService, tagged with the API name from the string resources.
 */
package com.galvonex.phr.connection.request.feed;

import event.SpecificDeviceDataEvent;

import android.util.Log;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.queue.BaseRequestQueue;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.OkHttpRequest;
import com.galvonex.phr.connection.request.RequestResult;
import com.galvonex.phr.connection.request.feed.param.DeviceParam;
import com.galvonex.phr.connection.request.feed.param.AbstractParamThree;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.PersonalDeviceResponse;
import app.phr.response.XmlDataResponse;

import org.greenrobot.eventbus.EventBus;

public class GetPersonalDeviceData extends BaseRequestQueue {
    /**
     * Selects the response parser in onRun; while it is false, every response is treated as a
     * device list.
     */
    private boolean isGetSpecificData = false;
    /**
     * Label handed to XmlDataResponse and echoed back in the SpecificDeviceDataEvent alongside the
     * XML data.
     */
    private String tag = "";

    public GetPersonalDeviceData(int id, QueueType type, AbstractParamThree specificDeviceDataParam, String name) {
        super(id, type, name);
        mAPIName = BaseApplication.getAppContext().getString(R.string.get_personal_device_data);
        throw null;
    }

    /**
     * Copies both tokens before building the request, so that failures in onRun can be reported
     * with them.
     */
    public GetPersonalDeviceData(int id, QueueType type, DeviceParam deviceParam, String name) {
        super(id, type, name);
        mAPIName = BaseApplication.getAppContext().getString(R.string.get_personal_device_data);
        ap_token = deviceParam.getApToken();
        Access_token = deviceParam.getAccessToken();
        mOKRequest = new OkHttpRequest(ApiUrls.getGetPersonalDeviceData(), OkHttpRequest.RequestType.POST);
        mOKRequest.addJsonString(deviceParam.toJson());
    }

    @Override
    public void onRun() {
        super.onRun();
        if (mOKRequest != null) {
            RequestResult mRequestResult = mOKRequest.execute();
            if (mRequestResult.isSuccess()) {
                if (isGetSpecificData) {
                    XmlDataResponse res = new XmlDataResponse(tag, mRequestResult.body);
                    Log.d("GetPersonalDeviceData", "ServerGetSpecificData excetResult=" + res.isExecuteResult());

                    // This branch passes the execute result, the XML data and the tag to
                    // subscribers, and calls neither onSuccess nor onFail.
                    EventBus.getDefault().post(new SpecificDeviceDataEvent(res.isExecuteResult(), res.getXmlData(), tag));
                } else {
                    PersonalDeviceResponse res = new PersonalDeviceResponse(mRequestResult.body);
                    Log.d("GetPersonalDeviceData", "ServerGetPersonalDeviceData excetResult=" + res.isExecuteResult());

                    if (res.isExecuteResult()) {
                        // The devices are stored before onSuccess runs, so code that reacts to
                        // success can already read them from PhrDataStore.
                        PhrDataStore.getInstance().insertPersonalBtDevices(res.getDevices());

                        onSuccess(mRequestResult, res.hasExecuteState(), true);
                    } else {
                        // true marks a rejection from the server, as opposed to the false used
                        // below when the request itself failed.
                        onFail(null, true);
                        PhrRequestService.getInstance().reportError(ap_token, Access_token, res.getExecuteState() + "", res.getErrorMessage(), mAPIName);
                    }
                }
            } else {
                Log.d("GetPersonalDeviceData", "connection fail");
                onFail(null, false);
                // The error code is the literal "APP", and the message joins the HTTP status code
                // and error text.
                PhrRequestService.getInstance().reportError(ap_token, Access_token, "APP", "Code:" + mRequestResult.statusCode + " Message:" + mRequestResult.errorMessage, mAPIName);
            }
        }
    }
}
