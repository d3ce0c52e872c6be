/*
 * Rotates the fragment's bpvNeedle about its centre from 0° to the stored angle over one second,
 * keeps the final pose, and records the angle in bpvAngle.
 */
package com.galvonex.app.phr.fragment.management.evaluate;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

class PressureRotationRunnable implements Runnable {
    final PressureRotationCallback callback;

    PressureRotationRunnable(PressureRotationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Zero width or height means the needle has not been measured, so its centre pivot would
        // be the corner; the rotation is skipped and bpvAngle keeps its old value.
        if (callback.fragment.bpvNeedle.getWidth() == 0 || callback.fragment.bpvNeedle.getHeight() == 0) {
            return;
        }
        RotateAnimation ra = new RotateAnimation(0, callback.angle,
                callback.fragment.bpvNeedle.getWidth() / 2,
                callback.fragment.bpvNeedle.getHeight() / 2);
        ra.setDuration(1000);
        ra.setRepeatCount(0);
        ra.setRepeatMode(Animation.REVERSE);
        // Keeps the needle at the final angle after the animation instead of returning to 0°.
        ra.setFillAfter(true);
        callback.fragment.bpvNeedle.setAnimation(ra);
        callback.fragment.bpvAngle = callback.angle;
    }
}
