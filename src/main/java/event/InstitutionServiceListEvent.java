/*
 * Holds only a success flag, set once by its constructor and readable by anyone.
 */
package event;

/**
 * Result of GET_INSTITUTION_SERVICE_LIST.
 */
public class InstitutionServiceListEvent {
    public boolean success;

    public InstitutionServiceListEvent(boolean success) {
        this.success = success;
    }
}
