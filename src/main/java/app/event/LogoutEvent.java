/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class LogoutEvent {
    public boolean flag;

    public LogoutEvent(boolean flag) {
        this.flag = flag;
    }
}
