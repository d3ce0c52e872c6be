/*
 * Stores the constructor's boolean argument in the public success field.
 */
package app.event;

public class FrsAssessEvent {
    public boolean success;

    public FrsAssessEvent(boolean flag) {
        this.success = flag;
    }
}
