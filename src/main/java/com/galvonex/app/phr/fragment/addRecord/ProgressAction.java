/*
 * Callback that showProgress hands to runWhenActivityReady; once an activity is available it posts
 * a ProgressShowRunnable, carrying the fragment and the message resource id, to the UI thread.
 */
package com.galvonex.app.phr.fragment.addRecord;

import androidx.fragment.app.FragmentActivity;

import com.galvonex.app.phr.fragment.PHRBaseFragment;

class ProgressAction implements PHRBaseFragment.ActivityCallback {

    final AddRecordBPFragment fragment;
    final int messageId;

    ProgressAction(AddRecordBPFragment fragment, int messageId) {
        this.fragment = fragment;
        this.messageId = messageId;
    }

    @Override
    public void onActivityReady(FragmentActivity activity) {
        activity.runOnUiThread(new ProgressShowRunnable(this));
    }
}
