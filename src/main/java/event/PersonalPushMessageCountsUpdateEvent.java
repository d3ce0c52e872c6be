package event;

/**
 * Result of GET_PERSONAL_PUSH_MESSAGE_COUNT; updated is the request state.
 */
public class PersonalPushMessageCountsUpdateEvent {
    public boolean ready;
    public boolean updated;

    public PersonalPushMessageCountsUpdateEvent(boolean ready, boolean updated) {
        this.ready = ready;
        this.updated = updated;
    }
}
