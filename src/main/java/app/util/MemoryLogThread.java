/*
 * Logs memory use for one screen every 3 seconds on a background thread. getInstance keeps a
 * single thread: when logging is enabled and the caller's context class is not listed in
 * activityNames, it stops the current thread, starts a new one for that context and records its
 * class name. The loop in run keeps going while the volatile running flag is true; stopLogging
 * clears it, and the loop ends after the current sleep.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MemoryLogThread extends Thread {

    private static final String TAG = "b";

    private static MemoryLogThread mm = null;

    private static ArrayList activityNames = new ArrayList();

    private static boolean enabled = false;

    /**
     * Volatile so that a stopLogging call on another thread is seen by the run loop.
     */
    private volatile boolean running = false;

    private Context context = null;

    /**
     * 建構子
     */
    private MemoryLogThread(Context context) {
        super();

        this.context = context;
        // Starting in the constructor means each new instance begins logging as soon as
        // getInstance builds it.
        start();
    }

    /**
     * While enabled is false, or the context is null, or its class is already listed, the current
     * instance, possibly null, is returned unchanged.
     */
    public static synchronized MemoryLogThread getInstance(Context context) {
        if (enabled && context != null) {
            if (!activityNames.contains(context.getClass().getSimpleName())) {
                if (mm != null) {
                    // Drops the oldest entry, then stopLogging removes the old context's name by
                    // value as well.
                    activityNames.remove(0);
                    mm.stopLogging();
                }
                mm = new MemoryLogThread(context);
                activityNames.add(context.getClass().getSimpleName());

            }
        }

        return mm;
    }

    /**
     * 停止此log 系統。
     */
    public void stopLogging() {
        running = false;
        activityNames.remove(context.getClass().getSimpleName());
    }

    @Override
    public void run() {
        Log.d(TAG, " MemoryLogUtil Start");
        ActivityManager.MemoryInfo outInfo;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(context.ACTIVITY_SERVICE);
        while (running) {
            String mess = null;

            try {
                // The 3-second sleep sets the log interval; an interrupt is caught below and the
                // loop keeps going while running is true.
                Thread.sleep(3 * 1000);

                DecimalFormat df = new DecimalFormat();
                df.setMaximumFractionDigits(2);
                df.setMinimumFractionDigits(2);

                // The first figure is used heap (total minus free) in megabytes with two decimals,
                // shown against the maximum heap; the "os" figure is free heap.
                String dalvikTotal = df.format(new Double((Runtime.getRuntime()
                        .totalMemory() - Runtime.getRuntime().freeMemory()) / (1024.0 * 1024)));
                String dalvikMax = df.format(new Double(Runtime.getRuntime()
                        .maxMemory() / (1024.0 * 1024)));
                String dalvikFree = df.format(new Double(Runtime.getRuntime()
                        .freeMemory() / (1024.0 * 1024)));
                outInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(outInfo);

                mess = "memory: " + dalvikTotal + "MB" + "/" + dalvikMax
                        + "MB" + " (" + dalvikFree + "MB os)";
                if (enabled) {
                    Log.d(TAG, "Act=" + context.getClass().getSimpleName() + "," + mess);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, " MemoryLogUtil End");
    }

    @Override
    public void start() {
        // Guards against calling Thread.start a second time, which would throw
        // IllegalThreadStateException.
        if (!running) {
            running = true;
            super.start();
        }
        running = true;
    }
}
