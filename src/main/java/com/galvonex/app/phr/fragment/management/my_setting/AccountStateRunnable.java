/*
 * Applies the reply to the initial account state query on the UI thread, after stopping the
 * spinner.
 */
package com.galvonex.app.phr.fragment.management.my_setting;

class AccountStateRunnable implements Runnable {

    final AccountStateCallback callback;

    AccountStateRunnable(AccountStateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.fragment.loadingView != null) {
            callback.fragment.loadingView.stop();
        }

        // On success each row is set from its own flag, using the fixed names that
        // updateBindingState's switch matches, and then the buttons unlock.
        if (callback.event.success) {
            callback.fragment.updateBindingState(callback.event.facebookBound, "Facebook");
            callback.fragment.updateBindingState(callback.event.googleBound, "Google");
            callback.fragment.updateBindingState(callback.event.lineBound, "Line");
            callback.fragment.setButtonsEnabled(true);
        } else {
            // On failure each status reads "--" and the buttons are locked, so no bind or unbind
            // can start from this screen.
            callback.fragment.facebookStatus.setText("--");
            callback.fragment.googleStatus.setText("--");
            callback.fragment.lineStatus.setText("--");
            callback.fragment.setButtonsEnabled(false);
        }
    }
}
