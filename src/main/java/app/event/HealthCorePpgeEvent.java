/*
 * Stores the constructor's boolean argument in the public success field.
 */
package app.event;

public class HealthCorePpgeEvent {
    public boolean success;

    public HealthCorePpgeEvent(boolean flag) {
        this.success = flag;
    }
}
