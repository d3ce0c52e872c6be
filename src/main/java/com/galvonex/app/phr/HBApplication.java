/*
 * Application singleton that wires shared services at start-up, tracks connectivity and sends
 * analytics. onCreate stores the first instance and records connectivity through setDebugMode. It
 * then hands the application context to the data store, request service, job queue and cursor
 * loader factory, restores a saved access token and sets the analytics user id. Connectivity is
 * checked again on every connectivity broadcast, and each check posts a NetworkChangeEvent on the
 * default EventBus. Analytics goes to two sinks: Firebase events through logEvent and
 * logEventWithParams, and Google Analytics hits through sendEvent, with updateUserId keeping both
 * user ids in step.
 */
package com.galvonex.app.phr;

import app.event.NetworkChangeEvent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.model.DataRow;
import app.util.AppUtils;

import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.connection.queue.JobQueueManager;
import com.galvonex.phr.manager.CursorLoaderFactory;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import startup.StartupInitializer;
import bootstrap.Bootstrap;

public class HBApplication extends BaseApplication {

	/**
	 * Set in onCreate and null until then, so a getInstance caller that runs earlier gets null.
	 */
	private static HBApplication instance; // singleton

	protected Tracker tracker;
	protected FirebaseAnalytics firebaseAnalytics;

	/**
	 * Written by the splash screen with System.currentTimeMillis() just before it starts the next
	 * activity.
	 */
	public static long lastLaunchTime;
	public static long startTime;

	public static HBApplication getInstance() {
		return instance;
	}

	// Re-checks connectivity whenever the network state changes
	private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BaseApplication.setDebugMode(HBApplication.isNetworkConnected(BaseApplication.getAppContext()));
		}
	};

/**
 * Returns true as soon as any network reports CONNECTED, otherwise false, and each call posts one
 * NetworkChangeEvent carrying that result. With no ConnectivityManager the array is empty, the
 * loop is skipped and false is posted.
 */
public static boolean isNetworkConnected(Context context) {
    Network[] networks;

    // Get the ConnectivityManager
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    
    // Get all networks as an array
    if (connectivityManager != null) {
        networks = connectivityManager.getAllNetworks();
    } else {
        networks = new Network[0];
    }

    // Check each network to see if it is connected
    for (Network network : networks) {
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
        
        // Check if the network is connected
        if (networkInfo != null && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
            // Post event to report connectivity change
            EventBus.getDefault().post(new NetworkChangeEvent(true));
            return true;
        }
    }

    // If no connected network was found, return false
    EventBus.getDefault().post(new NetworkChangeEvent(false));
    return false;
}


	/**
	 * Builds the Google Analytics tracker from the global_tracker configuration on first use;
	 * synchronized so that concurrent first calls create only one tracker.
	 */
	public synchronized Tracker getTracker() {
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
		}
		return tracker;
	}

	@Override
	public MainActivity getMainActivity() {
		return (MainActivity) super.getMainActivity();
	}

	@Override
	public void onCreate() {
		// instance must be assigned before anything below can reach getInstance. It is kept only
		// for the first instance.
		super.onCreate();

		if (instance == null) {
			instance = this;
		}

        // Connectivity is recorded before the services below start, so later isDebugMode reads see
        // a value from this launch.
        setDebugMode(isNetworkConnected(BaseApplication.getAppContext()));
        AppUtils.setApplication(this);

		StartupInitializer.initialize();
		Bootstrap.initialize();

		JobQueueManager.getInstance().setApplication(this);
		PhrDataStore.getInstance().setContext(this.getApplicationContext());
		PhrRequestService.getInstance().setContext(this.getApplicationContext());
		CursorLoaderFactory.getInstance().setContext(this.getApplicationContext());

		// Register the BroadcastReceiver
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, filter);

		// A stored token is applied only when non-empty; null or "" leaves the token unset.
		String accessToken = PhrDataStore.getInstance().getAccessTokenValue();
		if (accessToken != null && accessToken.length() > 0) {
			setToken(accessToken);
		}

		// Must be assigned before updateUserId, which does nothing while firebaseAnalytics is
		// null.
		firebaseAnalytics = FirebaseAnalytics.getInstance(this.getApplicationContext());
		updateUserId();
	}

	public void logEvent(String name) {
		// Forwards with a null parameter bundle, so the event carries only its name.
		if (firebaseAnalytics != null) logEventWithParams(name, null);
	}

	public void logEventWithParams(String name, Bundle bundle) {
		// Reads the field once into a local so the null check and the call use the same reference.
		FirebaseAnalytics fa = firebaseAnalytics;
		if (fa != null) fa.logEvent(name, bundle);
	}

	/**
	 * Uses the member's data5 as user id when present and non-empty, otherwise "", and writes it
	 * both to Firebase and to the tracker's "&uid" field. Calling it after member data is cleared
	 * therefore resets both ids together.
	 */
	public void updateUserId() {
		if (firebaseAnalytics != null) {
			DataRow member = PhrDataStore.getInstance().getMemberInfo();
			String mid = "";
			if (member != null && member.data5 != null && member.data5.length() > 0) {
				mid = member.data5;
			}
			firebaseAnalytics.setUserId(mid);
			getTracker().set("&uid", mid);
		}
	}

	public void sendEvent(String sCategory, String sAction, String sLabel) {
		Tracker _tracker = this.getTracker();

		// Null arguments become "" so the builder always gets a string for each field.
		if (sCategory == null) sCategory = "";
		if (sAction == null) sAction = "";
		if (sLabel == null) sLabel = "";

		HitBuilders.EventBuilder ebBuilder = new HitBuilders.EventBuilder();
		ebBuilder.setCategory(sCategory);
		ebBuilder.setAction(sAction);
		ebBuilder.setLabel(sLabel);
		_tracker.send(ebBuilder.build());
	}

}
