/*
 * On click, dismisses and forgets the pair fragment's open dialog, then opens the system Bluetooth
 * settings screen through the activity given at construction.
 */
package com.galvonex.app.phr.fragment.about.device;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

class OpenBluetoothSettingsListener implements View.OnClickListener {
    final PairDeviceFragment2 fragment;
    final FragmentActivity activity;

    OpenBluetoothSettingsListener(PairDeviceFragment2 fragment, FragmentActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        fragment.dialogFragment.dismiss();
        fragment.dialogFragment = null;
        //進入bluetooth setting
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        // The start button returned before changing step, so the wizard is still on step 1 when
        // the user comes back from settings.
        activity.startActivity(intent);
    }
}
