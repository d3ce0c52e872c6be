/*
 * Stores the constructor's boolean argument in the public success field.
 */
package app.event;

public class HealthCoreBpvEvent {
    public boolean success;

    public HealthCoreBpvEvent(boolean flag) {
        this.success = flag;
    }
}
