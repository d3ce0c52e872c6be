/*
 * Passed to runWhenActivityReady by setLoadingVisible; when onActivityReady receives the activity,
 * it posts a LoadingToggleRunnable so the fragment's spinner is started or stopped on the UI
 * thread.
 */
package com.galvonex.app.phr.fragment.service.epidemic;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.galvonex.app.phr.fragment.PHRBaseFragment;

class LoadingToggleAction implements PHRBaseFragment.ActivityCallback {
    final SelfPerceivedFragment fragment;
    final boolean visible;

    LoadingToggleAction(SelfPerceivedFragment fragment, boolean visible) {
        this.fragment = fragment;
        this.visible = visible;
    }

    @Override
    public void onActivityReady(@NonNull FragmentActivity activity) {
        activity.runOnUiThread(new LoadingToggleRunnable(this));
    }
}
