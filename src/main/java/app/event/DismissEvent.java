/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class DismissEvent {
    public boolean flag;

    public DismissEvent(boolean flag) {
        this.flag = flag;
    }
}
