/*
 * Carries nothing but a public success flag from its constructor.
 */
package event;

/**
 * Result of SELECT_CHT_MEMBERS_BY_FAMILY_ID.
 */
public class VideoFinishedEvent {
    public boolean success;

    public VideoFinishedEvent(boolean success) {
        this.success = success;
    }
}
