package config;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Build-wide switches. This build is the production app: it calls the "_app" endpoints and the
 * production API names, with the MOD-only features off.
 */
public class AppConfig {

    /**
     * Labels show the Chinese names; when false the English ones.
     */
    public static boolean isChinese = true;

    /**
     * Report tabs show the middle label of their triple as the duration; when false the right.
     */
    public static boolean useMiddleLabel = true;

    public static boolean showTips = true;

    /**
     * Turns on the request queue's debug logging.
     */
    public static boolean debugMode = false;

    private static boolean mod = false;
    private static WeakReference<Activity> activityRef;

    /**
     * True for the MOD build, which calls the "_mod" endpoints; false for the app.
     */
    public static boolean isMod() {
        return mod;
    }

    public static boolean isProduction() {
        return !isTestServer();
    }

    public static boolean isTestServer() {
        return false;
    }

    public static boolean isHealthBankEnabled() {
        return mod;
    }

    public static boolean isFeatureEnabled() {
        return mod;
    }

    public static boolean isSinglePatientMode() {
        return false;
    }

    /**
     * Keeps the launch activity without holding it alive.
     */
    public static void setActivityRef(WeakReference<Activity> ref) {
        activityRef = ref;
    }
}
