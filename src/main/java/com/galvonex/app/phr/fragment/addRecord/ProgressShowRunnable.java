/*
 * Builds the progress dialog on the UI thread with the message text and a color from resources,
 * and stores it in the fragment's progressDialog field. It then adds the dialog under TAG18 plus
 * "processing", the tag that showProgress and dismissProgressDialog look up, passing 10000 as the
 * last argument of showWithDelay.
 */
package com.galvonex.app.phr.fragment.addRecord;

import android.os.Bundle;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.ProgressDialogFragment;

class ProgressShowRunnable implements Runnable {


    final ProgressAction action;

    ProgressShowRunnable(ProgressAction action) {
        this.action = action;
    }

    @Override
    public void run() {
        // Any failure, such as resource access after the fragment has left its activity, is
        // printed, and then no dialog appears.
        try {
            this.action.fragment.progressDialog = new ProgressDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("message", this.action.fragment.getString(this.action.messageId));
            bundle.putInt("color", this.action.fragment.getResources().getColor(R.color.color203));
            this.action.fragment.progressDialog.setArguments(bundle);
            this.action.fragment.progressDialog.showWithDelay(this.action.fragment.getChildFragmentManager(), AddRecordBPFragment.TAG18 + "processing", 10000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
