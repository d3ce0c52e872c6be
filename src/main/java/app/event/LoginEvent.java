/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class LoginEvent {
    public boolean flag;

    public LoginEvent(boolean flag) {
        this.flag = flag;
    }
}
