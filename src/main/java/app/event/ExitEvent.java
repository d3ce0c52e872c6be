/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class ExitEvent {
    public boolean flag;

    public ExitEvent(boolean flag) {
        this.flag = flag;
    }
}
