/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class ErrorEvent {
    public boolean flag;

    public ErrorEvent(boolean flag) {
        this.flag = flag;
    }
}
