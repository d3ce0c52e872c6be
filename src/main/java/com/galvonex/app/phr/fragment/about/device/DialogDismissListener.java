/*
 * Clears the pair fragment's dialog reference whenever that dialog is dismissed, so the fragment
 * no longer sees an open dialog.
 */
package com.galvonex.app.phr.fragment.about.device;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    final PairDeviceFragment2 fragment;

    DialogDismissListener(PairDeviceFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        fragment.dialogFragment = null;
    }
}
