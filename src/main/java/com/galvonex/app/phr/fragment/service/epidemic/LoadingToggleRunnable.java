/*
 * Runs on the UI thread after LoadingToggleAction posts it, starting the fragment's loadingView
 * when the action's visible flag is true and stopping it otherwise.
 */
package com.galvonex.app.phr.fragment.service.epidemic;

class LoadingToggleRunnable implements Runnable {

    final LoadingToggleAction action;

    LoadingToggleRunnable(LoadingToggleAction action) {
        this.action = action;
    }

    @Override
    public void run() {
        LoadingToggleAction action = this.action;
        if (action.visible) {
            action.fragment.loadingView.start();
            return;
        }

        action.fragment.loadingView.stop();
    }
}
