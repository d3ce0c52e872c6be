package event;

/**
 * Result of SELECT_ACCOUNTS_PHR_INFO_COUNTS_BY_FAMILY; updated is the request state.
 */
public class PhrInfoCountsEvent {
    public boolean success;
    public boolean updated;

    public PhrInfoCountsEvent(boolean success, boolean updated) {
        this.success = success;
        this.updated = updated;
    }
}
