/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class CancelEvent {
    public boolean flag;

    public CancelEvent(boolean flag) {
        this.flag = flag;
    }
}
