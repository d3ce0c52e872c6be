/*
 * Gives subclasses a shared lifecycle. onCreateView inflates getLayoutId into rootView, and
 * onUserVisible/onUserInvisible fire from onStart/onStop and from setUserVisibleHint while the
 * fragment is resumed. runWhenActivityReady defers work until an activity is attached: it keeps
 * the callback in pendingCallback, and the next onAttach runs it.
 */
package com.galvonex.app.phr.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.phr.fragment.BaseFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Base class for fragments that supply their layout through getLayoutId. It listens to
 * EventBus only between resume and pause, and it reports a screen view on every resume.
 */
public abstract class PHRBaseFragment extends BaseFragment {
	private static final String TAG = PHRBaseFragment.class.getSimpleName();

	public interface ActivityCallback {
        void onActivityReady(FragmentActivity activity);
    }

	protected View rootView;
	protected boolean visibleToUser;
    /**
     * A single slot, so a second runWhenActivityReady call before attach replaces the first
     * callback.
     */
    protected ActivityCallback pendingCallback;

	public abstract int getLayoutId();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        // Clearing the field after the call means the callback runs at most once, even if both
        // onAttach overloads are called for the same attach.
        if (pendingCallback != null) {
            // The cast requires the host to be a FragmentActivity; any other host throws
            // ClassCastException.
            pendingCallback.onActivityReady((FragmentActivity) activity);
            pendingCallback = null;
        }
    }

    @Override
	public void onAttach(Context context) {
		super.onAttach(context);
        if (pendingCallback != null) {
            pendingCallback.onActivityReady((FragmentActivity) context);
            pendingCallback = null;
        }
    }

    // 尚未附加到 Activity 時先保留，待 onAttach 時再執行
    protected void runWhenActivityReady(ActivityCallback callback) {
        // A null activity means the fragment is not attached yet, so the callback waits for
        // onAttach.
        if (getActivity() == null) {
            pendingCallback = callback;
        } else {
            callback.onActivityReady(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflateLayout(inflater, container, getLayoutId());
        return rootView;
    }

	@Override
	public void onPause() {
		// Pairs with the register in onResume, so subscribers get events only while the fragment
		// is resumed.
		EventBus.getDefault().unregister(this);
		super.onPause();
	}

    @Override
	public void onResume() {
		super.onResume();
		try {
			EventBus.getDefault().register(this);
		} catch (EventBusException e) {
			// A subclass without a Subscribe method, or one that registered itself already.
		}
		Log.i(TAG, "Setting screen name: " + this.getClass().getSimpleName());
		// A screen view is sent on every resume, named by the concrete subclass, for example
		// MessageModalFragment.
		Tracker tracker = HBApplication.getInstance().getTracker();
	    tracker.setScreenName(this.getClass().getSimpleName());
	    tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

    @Override
	public void onStart() {
        super.onStart();

        // visibleToUser starts false, so these hooks fire from onStart/onStop only after a hint of
        // true has been set.
        if (visibleToUser) {
            onUserVisible();
        }
	}

	@Override
	public void onStop() {
        super.onStop();

        if (visibleToUser) {
            onUserInvisible();
        }
	}

	public View inflateLayout(LayoutInflater inflater, ViewGroup container, int layoutId) {
		// attachToRoot is false: the container supplies layout params, and the fragment manager
		// adds the view itself.
		return inflater.inflate(layoutId, container, false);
	}

	public void onUserInvisible() {
	}

	public void onUserVisible() {
	}

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        // While not resumed, only the flag is stored; onStart or onStop acts on it later.
        if (isResumed()) {
            if (visibleToUser) {
                onUserVisible();
            } else {
                onUserInvisible();
            }
        }
    }

}
