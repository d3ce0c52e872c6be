package com.galvonex.phr;

import android.app.Application;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.galvonex.phr.activity.BaseMainActivity;

/**
 * Holds what the whole process shares: the application context, the row-scope token, the last
 * known network state, the live main activity and one Volley queue.
 */
public class BaseApplication extends Application {

	private static Context appContext;

	/**
	 * The access_token pref's serial number that scopes every table row; "" when signed out.
	 */
	private static String token = "";

	/**
	 * Despite its name this holds whether a network was connected at the last check.
	 */
	private static boolean debugMode;

	private RequestQueue requestQueue;
	private BaseMainActivity mainActivity;

	public static Context getAppContext() {
		return appContext;
	}

	public static String getToken() {
		return token;
	}

	public static void setToken(String token) {
		BaseApplication.token = token == null ? "" : token;
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	public static void setDebugMode(boolean debugMode) {
		BaseApplication.debugMode = debugMode;
	}

	/**
	 * The main activity while it is created and not yet destroyed, otherwise null.
	 */
	public BaseMainActivity getMainActivity() {
		return mainActivity;
	}

	/**
	 * Called by the main activity with itself when created and with null when destroyed.
	 */
	public void setMainActivity(BaseMainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	public <T> void addToRequestQueue(Request<T> request, String tag) {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		request.setTag(tag);
		requestQueue.add(request);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The manifest's theme, so views inflated on the application context (PowerMenu's rows)
		// resolve the theme attributes the layouts use.
		setTheme(getApplicationInfo().theme);
		appContext = getApplicationContext();
	}
}
