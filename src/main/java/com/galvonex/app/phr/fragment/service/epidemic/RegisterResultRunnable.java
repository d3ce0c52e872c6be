/*
 * Runnable that acts on a registration result on the UI thread: on success it opens
 * EpidemicConfirmFragment with the phone typed in the login screen, and on failure it shows an
 * identity failure toast.
 */
package com.galvonex.app.phr.fragment.service.epidemic;

import app.event.QueueFinishedEvent;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.galvonex.app.phr.activity.MainActivity;

class RegisterResultRunnable implements Runnable {
    final EpidemicLoginFragment fragment;
    final QueueFinishedEvent event;
    final FragmentActivity activity;

    RegisterResultRunnable(EpidemicLoginFragment fragment, QueueFinishedEvent event, FragmentActivity activity) {
        this.fragment = fragment;
        this.event = event;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (event.success) {
            // The phone is read from the input when this runs, not when the request was sent, and
            // is passed under the "phone" key that the confirm screen reads.
            String phone = fragment.phoneInput.getText().toString();
            EpidemicConfirmFragment targetFragment = new EpidemicConfirmFragment();
            Bundle bundle = new Bundle();
            bundle.putString("phone", phone);
            targetFragment.setArguments(bundle);
            ((MainActivity) activity).addFullContentFragment(targetFragment);
        } else {
            Toast.makeText(activity, "身分認證失敗，請稍後再嘗試", Toast.LENGTH_SHORT).show();
        }
    }
}
