/*
 * Dismiss listener that does nothing when the dialog closes; the stored fragment reference is
 * never read.
 */
package com.galvonex.app.phr.fragment.about.device;

import android.content.DialogInterface;

class EmptyDismissListener implements DialogInterface.OnDismissListener {
  final SelectNewDeviceTypeFragment fragment;

  EmptyDismissListener(SelectNewDeviceTypeFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onDismiss(DialogInterface dialog) { }
}
