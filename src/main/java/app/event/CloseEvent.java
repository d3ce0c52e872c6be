/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class CloseEvent {

    public boolean flag;

    public CloseEvent(boolean flag) {
        this.flag = flag;
    }
}
