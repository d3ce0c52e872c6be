/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class LogoutStateEvent {
    public boolean flag;

    public LogoutStateEvent(boolean flag) {
        this.flag = flag;
    }
}
