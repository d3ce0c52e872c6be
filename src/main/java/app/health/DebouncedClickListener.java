/*
 * Runs onThrottledClick only when at least intervalMillis (1000 by default) have passed since the
 * last click that was handled.
 */
package app.health;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that ignores clicks arriving within the interval of the last handled one.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    private long lastClickTime = 0L;
    protected int intervalMillis;

    public DebouncedClickListener() {
        this(1000);
    }

    public DebouncedClickListener(int intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public abstract void onThrottledClick(View view);

    @Override
    public void onClick(View view) {
        // With 1000, a click handled at 5000 ms drops one at 5600 but lets one at 6000 through;
        // dropped clicks never move lastClickTime.
        if (SystemClock.elapsedRealtime() - lastClickTime < intervalMillis) {
            return;
        }

        lastClickTime = SystemClock.elapsedRealtime();

        onThrottledClick(view);
    }
}
