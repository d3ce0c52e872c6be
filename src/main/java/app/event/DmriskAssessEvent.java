/*
 * Stores the constructor's boolean argument in the public success field.
 */
package app.event;

public class DmriskAssessEvent {
    public boolean success;

    public DmriskAssessEvent(boolean flag) {
        this.success = flag;
    }
}
