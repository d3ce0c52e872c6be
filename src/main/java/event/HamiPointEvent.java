/*
 * Holds just a public success flag, set by its constructor.
 */
package event;

/**
 * Result of GET_HAMI_POINT.
 */
public class HamiPointEvent {
    public boolean success;

    public HamiPointEvent(boolean success) {
        this.success = success;
    }
}
