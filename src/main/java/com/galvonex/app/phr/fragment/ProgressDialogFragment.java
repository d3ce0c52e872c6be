/*
 * Shows a progress dialog with a message and closes it once a timeout passes. showWithDelay shows
 * the dialog, makes it non-cancelable and schedules a TimeoutTask; when the task fires it calls
 * the listener's onTimeout and dismisses. onDismiss cancels and nulls the timer, and the task
 * checks this, so a dialog closed early gets no timeout callback. StyledProgressDialog gives every
 * TextView in its window one size and color.
 */
package com.galvonex.app.phr.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.galvonex.app.phr.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Progress dialog that dismisses itself when the given delay has passed.
 */
public class ProgressDialogFragment extends DialogFragment {

    public interface ProgressListener {
        void onTimeout();
        void onCancel();
    }

    public static class TimeoutTask extends TimerTask {
        /**
         * Held weakly so a pending task does not keep the fragment from being collected.
         */
        private WeakReference fragmentRef;

        public TimeoutTask(ProgressDialogFragment fragment) {
            fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void run() {
            if (fragmentRef != null) {
                if (((ProgressDialogFragment) fragmentRef.get()) != null) {
                    // A null timer means onDismiss already ran, so no timeout is reported.
                    if (((ProgressDialogFragment) fragmentRef.get()).timer == null) {
                        return;
                    }
                    if (((ProgressDialogFragment) fragmentRef.get()).listener != null) {
                        ((ProgressDialogFragment) fragmentRef.get()).listener.onTimeout();
                    }
                    ((ProgressDialogFragment) fragmentRef.get()).dismissAllowingStateLoss();
                }
            }
        }
    }

    /**
     * 改變 ProgressDialog 上文字大小與顏色
     */
    public static class StyledProgressDialog extends ProgressDialog {
        private float textSize;
        private int textColor;

        public StyledProgressDialog(Context context, float textSize, int textColor) {
            super(context);
            this.textSize = textSize;
            this.textColor = textColor;
        }

        /**
         * Walks the view tree depth-first and styles every TextView leaf; ViewGroups are only
         * descended into.
         */
        private void applyTextStyle(View view) {
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                int childCount = viewGroup.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    applyTextStyle(viewGroup.getChildAt(i));
                }
            } else if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextSize(textSize);
                textView.setTextColor(textColor);
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Window window = getWindow();
            View decorView = window.getDecorView();
            // Runs after super.onCreate so the dialog's content views, including the message text,
            // exist when the tree is walked.
            applyTextStyle(decorView);
        }
    }

    private String message = "";
    private int color = Color.BLACK;
    private Timer timer;
    private ProgressListener listener;

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // getString gives null and getInt gives 0 when a key is absent; a null message falls
            // back to the default text in onCreateDialog.
            message = args.getString("message");
            color = args.getInt("color");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // TextView.setTextSize(float) uses sp, so every text in the dialog becomes 20sp in the
        // argument color.
        StyledProgressDialog progressDialog = new StyledProgressDialog(getActivity(), 20f, color);
        if (message != null && message.length() > 0) {
            progressDialog.setMessage(message);
        } else {
            // Shown when no message, or an empty one, was given.
            progressDialog.setMessage(getString(R.string.warning_wait_a_minute));
        }
        return progressDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDismiss(dialog);
    }

    public void showWithDelay(FragmentManager fragmentManager, String TAG, long delay) {
        super.show(fragmentManager, TAG);
        // Called after show, so neither back nor an outside touch closes the dialog; only the
        // timeout or an explicit dismiss does.
        setCancelable(false);

        timer = new Timer();
        // delay is in milliseconds.
        timer.schedule(new TimeoutTask(ProgressDialogFragment.this), delay);
    }
}
