/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class UpdateEvent {
    public boolean flag;

    public UpdateEvent(boolean flag) {
        this.flag = flag;
    }
}
