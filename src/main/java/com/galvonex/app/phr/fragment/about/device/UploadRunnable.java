/*
 * Uploads wrist-device history on the UI thread. It reads both tokens and the access_token
 * preference row from PhrDataStore, then sends the text held by UploadCallback with
 * currentDevice's MAC, connect type, display name and serial number through UploadTask, in the
 * argument order ReadValueThread uses. It then closes the progress dialog. The preference row and
 * currentDevice are expected to be non-null.
 */
package com.galvonex.app.phr.fragment.about.device;

import android.util.Log;

import app.api.PhrDataStore;
import app.health.UploadTask;
import app.model.DataRow;

class UploadRunnable implements Runnable {
    final UploadCallback callback;

    UploadRunnable(UploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Log.e(BTDeviceFragment.TAG, "onWenXin_isStoredDataOverNotification: UPLOAD......");

        String apToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();
        DataRow preference = PhrDataStore.getInstance().getPreference("access_token");
        UploadTask uploadTask = new UploadTask();

        uploadTask.execute(callback.syncData,
                // upload mac address
                this.callback.fragment.currentDevice.getBtmacaddress(),
                // upload connect type
                this.callback.fragment.currentDevice.getConnect(),
                // device name
                this.callback.fragment.currentDevice.getCategoryname() + " " + this.callback.fragment.currentDevice.getItem(),
                // access token
                preference.data3,
                apToken,
                accessToken,
                // serial number
                this.callback.fragment.currentDevice.getSerialNumber());

        this.callback.fragment.dismissProcessingDialog();
    }
}
