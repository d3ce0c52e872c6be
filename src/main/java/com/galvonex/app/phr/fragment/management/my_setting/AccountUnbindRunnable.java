/*
 * Applies an unbind result on the UI thread: it stops the spinner, re-enables the buttons, then
 * marks event.account as unbound or shows a short failure toast.
 */
package com.galvonex.app.phr.fragment.management.my_setting;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

class AccountUnbindRunnable implements Runnable {

    final AccountUnbindCallback callback;

    final FragmentActivity activity;

    AccountUnbindRunnable(AccountUnbindCallback callback, FragmentActivity activity) {
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (callback.fragment.loadingView != null) {
            callback.fragment.loadingView.stop();
        }
        callback.fragment.setButtonsEnabled(true);

        if (callback.event.flag) {
            // Passing false resets that row to its unbound label, which the row's click handler
            // then reads as a request to bind.
            callback.fragment.updateBindingState(false,callback.event.account);
        } else {
            Toast.makeText(activity,"取消綁定失敗", Toast.LENGTH_SHORT).show();
        }

    }

}
