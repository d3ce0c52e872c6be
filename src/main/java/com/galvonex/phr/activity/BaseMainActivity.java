package com.galvonex.phr.activity;

import app.util.MemoryLogThread;

public class BaseMainActivity extends BaseActivity {

    public void onSetup() {
    }

    /**
     * Called by the job queue when a request came back unsuccessful; the main activity shows the
     * error.
     */
    public void handleRequestFailure() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both the stop here and the start in onStart skip silently when getInstance returns null
        // for this activity.
        if (MemoryLogThread.getInstance(this) != null) {
            MemoryLogThread.getInstance(this).stopLogging();
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        if (MemoryLogThread.getInstance(this) != null) {
            MemoryLogThread.getInstance(this).start();
        }
    }
}
