/*
 * Holds four flags about a step upload; the constructor sets them all and the getters only read
 * them.
 */
package app.event;

/**
 * Result of a step upload. completed is the auto-sync flag of the request.
 */
public class GoogleFitSyncEvent {
    public GoogleFitSyncEvent(boolean success, boolean completed, boolean showToast, boolean resyncNeeded) {
        this.success = success;
        this.completed = completed;
        this.showToast = showToast;
        this.resyncNeeded = resyncNeeded;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isShowToast() {
        return showToast;
    }

    public boolean isResyncNeeded() {
        return resyncNeeded;
    }

    /**
     * These are declared after the getters but are final, so each is assigned exactly once, in the
     * constructor, and never changes.
     */
    private final boolean success;
    private final boolean completed;
    private final boolean showToast;
    private final boolean resyncNeeded;
}
