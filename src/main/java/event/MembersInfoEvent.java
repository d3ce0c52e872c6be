package event;

/**
 * Posted when GET_MEMBERS_INFO finishes; the member info is read from the store.
 */
public class MembersInfoEvent {
    public MembersInfoEvent() {}
}
