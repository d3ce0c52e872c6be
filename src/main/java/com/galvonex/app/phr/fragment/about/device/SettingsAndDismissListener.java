/*
 * OK handler for the permission-denied dialog: it pops the activity's fragment back stack,
 * dismisses the dialog, then opens the system details page for this app through the fragment. The
 * target URI is built from the "package" scheme and the activity's package name.
 */
package com.galvonex.app.phr.fragment.about.device;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.galvonex.app.phr.fragment.PHRDialogFragment;

class SettingsAndDismissListener implements View.OnClickListener {
  final SelectNewDeviceTypeFragment fragment;
  final FragmentActivity activity;
  final PHRDialogFragment dialog;

  SettingsAndDismissListener(SelectNewDeviceTypeFragment fragment, FragmentActivity activity, PHRDialogFragment dialog) {
    this.fragment = fragment;
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    activity.getSupportFragmentManager().popBackStack();
    dialog.dismiss();
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        .setData(Uri.fromParts("package", activity.getPackageName(), null));
    fragment.startActivity(intent);
  }
}
