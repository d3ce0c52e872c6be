/*
 * Runnable that shows an identity authentication failure toast on the given activity;
 * EpidemicConfirmFragment posts it with runOnUiThread when the code confirmation fails.
 */
package com.galvonex.app.phr.fragment.service.epidemic;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

class IdentityFailureToast implements Runnable {
    final EpidemicConfirmFragment fragment;
    final FragmentActivity activity;

    IdentityFailureToast(EpidemicConfirmFragment fragment, FragmentActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(activity, "身分認證失敗，請稍後再嘗試", Toast.LENGTH_SHORT).show();
    }
}
