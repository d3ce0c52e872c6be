/*
 * Stores the constructor's boolean argument in the public success field.
 */
package app.event;

public class RedLightAssessEvent {
    public boolean success;

    public RedLightAssessEvent(boolean flag) {
        this.success = flag;
    }
}
