/*
 * Collects log text in one shared buffer and sends it to Firebase Crashlytics as the message of a
 * recorded exception. log adds timestamped messages and calls flush when the buffer would reach
 * 2000 characters. flush sends the buffer and then starts a new one. The single instance comes
 * from getInstance.
 */
package com.galvonex.phr.manager;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;
import java.util.Locale;

import app.api.PhrDataStore;
import app.util.AppUtils;
import org.apache.commons.lang3.StringUtils;

public class FirebaseLogManager {
    private static final String TAG = "b";
    /**
     * Marked volatile so that the double-checked locking in getInstance sees a fully built
     * instance.
     */
    private static volatile FirebaseLogManager instance = null;
    /**
     * flush replaces this buffer rather than clearing it, and text stays here until the next
     * flush.
     */
    private StringBuffer logBuffer;

    private FirebaseLogManager() {
        logBuffer = new StringBuffer();
    }

    public static FirebaseLogManager getInstance() {
        if (instance == null) {
            synchronized (FirebaseLogManager.class) {
                if (instance == null) {
                    instance = new FirebaseLogManager();
                }
            }
        }
        return instance;
    }

    private String timestamp() {
        // The result has a leading space and the time in brackets, so it can sit directly before a
        // message.
        return String.format(" [%s]", AppUtils.formatTime(System.currentTimeMillis(),
                "yyyy/MM/dd HH:mm:ss", Locale.TAIWAN));
    }

    public void reportSerialNumber() {
        String serialNumber = PhrDataStore.getInstance().getAccessTokenValue();
        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        // The value comes from getAccessTokenValue, and the same value appears in the key name and
        // as the stored value.
        firebaseCrashlytics.setCustomKey(String.format(Locale.TAIWAN,
                "SN:%s", serialNumber), serialNumber);
    }

    /**
     * Buffers the message; the buffer is sent to Crashlytics whenever it would reach
     * 2000 characters, and longer messages are split into 2000-character chunks.
     */
    public void log(String message) {
        try {
            if (!StringUtils.isEmpty(message)) {
                if (message.length() < 2000) {
                    // With 1500 characters buffered and a 600-character message, the sum is 2100,
                    // which is at least 2000, so the buffer is sent first and the message starts a
                    // new buffer. The timestamp prefix is not counted in this check.
                    if ((logBuffer.toString().length() + message.length()) >= 2000) {
                        flush();
                        logBuffer.append(timestamp()).append(message);
                    } else logBuffer.append(timestamp()).append(message);
                } else {
                    flush();
                    List<String> list = AppUtils.splitByLength(message, 2000);
                    if (list != null && list.size() > 0) {
                        logBuffer.append(timestamp());
                        // Each chunk except the last is flushed on its own, and the last chunk
                        // stays buffered until a later flush. The timestamp is added only before
                        // the first chunk.
                        for (int i = 0; i < list.size(); i++) {
                            logBuffer.append(list.get(i));
                            if (i != (list.size() - 1)) {
                                flush();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "FirebaseLogManager exception : ", e);
        }
    }

    public void flush() {
        // An empty buffer sends nothing.
        if (logBuffer.toString().length() > 0) {
            FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
            firebaseCrashlytics.recordException(new Exception(logBuffer.toString()));
            logBuffer = new StringBuffer();
        }
    }
}
