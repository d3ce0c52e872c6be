/*
 * Holds a RedLightAssessEvent together with its EvaluateFragment until the activity is ready, then
 * posts a RedLightAssessRunnable to the UI thread, which reads both fields back through this
 * callback.
 */
package com.galvonex.app.phr.fragment.management.evaluate;

import app.event.RedLightAssessEvent;

import androidx.fragment.app.FragmentActivity;

import com.galvonex.app.phr.fragment.PHRBaseFragment;

class RedLightAssessCallback implements PHRBaseFragment.ActivityCallback {
    final EvaluateFragment fragment;

    final RedLightAssessEvent event;

    RedLightAssessCallback(EvaluateFragment fragment, RedLightAssessEvent event) {
        this.fragment = fragment;
        this.event = event;
    }

    @Override
    public void onActivityReady(FragmentActivity activity) {
        activity.runOnUiThread(new RedLightAssessRunnable(this));
    }
}
