/*
 * On click, dismisses the pair fragment's open dialog and clears its reference; the dialog must
 * still be set when the button is pressed.
 */
package com.galvonex.app.phr.fragment.about.device;

import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {
    final PairDeviceFragment2 fragment;

    DismissDialogClickListener(PairDeviceFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dialogFragment.dismiss();
        fragment.dialogFragment = null;
    }
}
