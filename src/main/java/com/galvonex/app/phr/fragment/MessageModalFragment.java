/*
 * Shows a message in a sized box over a full-screen overlay, then removes itself from the back
 * stack after a delay or when the user lifts a finger on the overlay. onCreate reads the text, box
 * size and delay from the arguments. onViewCreated builds the views and starts a Timer whose
 * DismissTask holds the fragment only weakly. The dismissTimer field is shared by the task, the
 * touch handler and onDetach: the touch handler and onDetach cancel and null it, and the task then
 * sees null and skips its own pop.
 */
package com.galvonex.app.phr.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.galvonex.app.phr.R;

import app.util.AppUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 顯示一段文字，經過設定的時間或點擊畫面後自動關閉。
 */

public class MessageModalFragment extends PHRBaseFragment {
    private static final String TAG4 = MessageModalFragment.class.getSimpleName();

    /**
     * Runs on the Timer's thread once the delay passes; it pops the back stack through
     * runWhenActivityReady, so the pop waits until an activity is attached.
     */
    public static class DismissTask extends TimerTask {
        /**
         * A weak reference lets the fragment be collected while the task is still pending; run
         * then finds null and stops.
         */
        private WeakReference fragmentRef;

        public DismissTask(MessageModalFragment fragment) {
            fragmentRef = new WeakReference(fragment);
        }

        /**
         * Returns true when any back stack entry's name equals this class's simple name, ignoring
         * case. It returns false when the stack is empty, so the task pops only when the modal was
         * added under that name.
         */
        private boolean isFragmentOnBackStack(FragmentActivity activity) {
            int backStackEntryCount = activity.getSupportFragmentManager().getBackStackEntryCount();
            for (int i = 0; i < backStackEntryCount; i++) {
                String StringSimple = MessageModalFragment.class.getSimpleName();
                String name = activity.getSupportFragmentManager().getBackStackEntryAt(i).getName();
                if (StringSimple.equalsIgnoreCase(name)) return true;
            }
            return false;
        }

        @Override
        public void run() {
            if (fragmentRef == null || ((MessageModalFragment) fragmentRef.get()) == null) {
                return;
            }
            // Null means the touch handler or onDetach already dismissed the modal. Returning here
            // avoids a second pop, which would remove the entry beneath it.
            if (((MessageModalFragment) fragmentRef.get()).dismissTimer == null) {
                return;
            }
            ((MessageModalFragment) fragmentRef.get()).dismissTimer.cancel();
            ((MessageModalFragment) fragmentRef.get()).dismissTimer = null;
            ((MessageModalFragment) fragmentRef.get()).runWhenActivityReady(new ActivityCallback() {
                @Override
                public void onActivityReady(FragmentActivity activity) {
                    try {
                        if (isFragmentOnBackStack(activity)) {
                            activity.getSupportFragmentManager().popBackStack();
                        }
                    } catch (Exception e) {
                        // Errors are logged and recorded in Crashlytics instead of escaping from
                        // the callback.
                        Log.e(TAG4, "onActivityEnabled: ", e);
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });
        }
    }

    private String message = "";
    private int width = 180;
    private int height = 100;
    /**
     * Used as the Timer delay in milliseconds; 1500 closes the modal after 1.5 s.
     */
    private int delay = 1500; // ms

    private ConstraintLayout overlayLayout;
    private ConstraintLayout contentLayout;
    private TextView messageView;
    private Timer dismissTimer;

    private void setUpViews() {
        overlayLayout = rootView.findViewById(R.id.rootConstraintLayout);
        contentLayout = rootView.findViewById(R.id.contentConstraintLayout);
        messageView = rootView.findViewById(R.id.messageTextView);

        // 用來關閉訊息
        overlayLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch event is consumed so nothing reaches the views underneath, but only
                // ACTION_UP dismisses, so one tap closes the modal once.
                if (event.getActionMasked() != MotionEvent.ACTION_UP) {
                    return true;
                }
                // Cancelling first keeps the pending DismissTask from popping a second time after
                // this pop.
                if (dismissTimer != null) {
                    dismissTimer.cancel();
                    dismissTimer = null;
                }
                getActivity().getSupportFragmentManager().popBackStack();
                return true;
            }
        });

        // The box size is passed through AppUtils.pxToDp before being set; with no arguments the
        // values are 180 and 100.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();
        layoutParams.width = (int) AppUtils.pxToDp(width);
        layoutParams.height = (int) AppUtils.pxToDp(height);
        contentLayout.setLayoutParams(layoutParams);

        messageView.setText(message);

        // 設定訊息保持的時間
        dismissTimer = new Timer();
        // The task receives this fragment and holds it only weakly.
        dismissTimer.schedule(new DismissTask(MessageModalFragment.this), delay);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_message_modal;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The app name is used only when the key is absent; an empty string is caught by the
            // check below.
            message = args.getString("message", getString(R.string.app_name));
            width = args.getInt("width", 180);
            height = args.getInt("height", 100);
            delay = args.getInt("delay", 1500);
        }
        // Covers both missing arguments and an empty message; either way the app name is shown.
        if (message == null || message.length() == 0) {
            message = getString(R.string.app_name);
        }
    }

    @Override
    public void onDetach() {
        // Cancelling here means no DismissTask fires for a fragment that has already left its
        // activity.
        if (dismissTimer != null) {
            dismissTimer.cancel();
            dismissTimer = null;
        }
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpViews();
    }
}
