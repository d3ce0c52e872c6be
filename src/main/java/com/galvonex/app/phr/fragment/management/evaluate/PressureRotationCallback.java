/*
 * Holds a target needle angle with its fragment; once the activity is ready it posts a
 * PressureRotationRunnable to the UI thread, which reads both values back through this callback.
 */
package com.galvonex.app.phr.fragment.management.evaluate;

import androidx.fragment.app.FragmentActivity;

import com.galvonex.app.phr.fragment.PHRBaseFragment;

class PressureRotationCallback implements PHRBaseFragment.ActivityCallback {
    final EvaluateFragment fragment;
    final float angle;

    PressureRotationCallback(EvaluateFragment fragment, float angle) {
        this.fragment = fragment;
        this.angle = angle;
    }

    @Override
    public void onActivityReady(FragmentActivity activity) {
        activity.runOnUiThread(new PressureRotationRunnable(this));
    }
}
