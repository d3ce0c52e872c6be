package app.event;

/**
 * Result of one PHR-by-date query. resultCode is 2 when its one tag is "StepManual", 1 for any
 * other single tag and -1 otherwise; status is the page index the query was sent with.
 */
public class PhrSyncEvent {
    public PhrSyncEvent(boolean success, int resultCode, int status) {
        this.success = success;
        this.resultCode = resultCode;
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public int getResultCode() {
        return resultCode;
    }

    private final boolean success;
    private final int resultCode;
    private final int status;
}
