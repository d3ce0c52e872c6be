/*
 * Closes the processing dialog of an EditProfilePictureFragment, which it finds by the tag TAG +
 * "processing" that ShowProgressRunnable registers. dismissProgress posts it to the UI thread.
 */
package com.galvonex.app.phr.fragment.management.my_setting;

import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

class DismissProgressRunnable implements Runnable{

    final EditProfilePictureFragment fragment;

    DismissProgressRunnable(EditProfilePictureFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Any exception, such as a DialogFragment whose getDialog() returns null, is logged rather
        // than thrown.
        try {
            Fragment fragmentByTag = fragment.getChildFragmentManager().findFragmentByTag(EditProfilePictureFragment.TAG + "processing");
            if(fragmentByTag != null && fragmentByTag instanceof DialogFragment){
                ((DialogFragment) fragmentByTag).getDialog().dismiss();
            }
        } catch (Exception e){
            Log.e(EditProfilePictureFragment.TAG, "run: ", e);
        }
    }
}
