/*
 * Builds and shows the processing dialog for an EditProfilePictureFragment on the UI thread. It
 * stores the dialog in the fragment's progressDialog field and registers it under TAG +
 * "processing", so showProgress can skip duplicates and DismissProgressRunnable can find it.
 */
package com.galvonex.app.phr.fragment.management.my_setting;

import android.os.Bundle;
import android.util.Log;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.ProgressDialogFragment;

class ShowProgressRunnable implements Runnable{

    final EditProfilePictureFragment fragment;

    ShowProgressRunnable(EditProfilePictureFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            fragment.progressDialog = new ProgressDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("message", fragment.getString(R.string.processing_dialog_message));
            bundle.putInt("color", fragment.getResources().getColor(R.color.标准蓝_00a4f1));
            fragment.progressDialog.setArguments(bundle);
            fragment.progressDialog.showWithDelay(fragment.getChildFragmentManager(),EditProfilePictureFragment.TAG + "processing", 30_000L);
        } catch (Exception e){
            Log.e(EditProfilePictureFragment.TAG, "run: ", e);
        }
    }
}
