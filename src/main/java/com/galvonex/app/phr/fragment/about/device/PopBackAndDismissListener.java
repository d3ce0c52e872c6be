/*
 * Cancel handler for the permission-denied dialog: it pops the top entry off the activity's
 * fragment back stack and then dismisses the dialog; the stored fragment is not used.
 */
package com.galvonex.app.phr.fragment.about.device;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.galvonex.app.phr.fragment.PHRDialogFragment;

class PopBackAndDismissListener implements View.OnClickListener {
  final SelectNewDeviceTypeFragment fragment;
  final FragmentActivity activity;
  final PHRDialogFragment dialog;

  PopBackAndDismissListener(SelectNewDeviceTypeFragment fragment, FragmentActivity activity, PHRDialogFragment dialog) {
    this.fragment = fragment;
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    activity.getSupportFragmentManager().popBackStack();
    dialog.dismiss();
  }
}
