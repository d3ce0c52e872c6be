/*
 * Handles the cancel button of the password dialog by dismissing the fragment's dialog and
 * clearing its shared dialog field.
 */
package com.galvonex.app.phr.fragment.management.my_setting;

import android.view.View;

class DismissDialogListener implements View.OnClickListener {
    final AccountPasswordFragment fragment;

    DismissDialogListener(AccountPasswordFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        fragment.dialog.dismiss();
        fragment.dialog = null;
    }
}
