/*
 * Stores the constructor's boolean argument in the public success field.
 */
package app.event;

public class StoreResultEvent {

    public boolean success;

    public StoreResultEvent(boolean flag) {
        this.success = flag;
    }
}
