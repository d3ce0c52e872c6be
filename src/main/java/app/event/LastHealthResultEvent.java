/*
 * Stores the constructor's boolean argument in the public success field.
 */
package app.event;

public class LastHealthResultEvent {

    public boolean success;

    public LastHealthResultEvent(boolean flag) {
        this.success = flag;
    }

}
