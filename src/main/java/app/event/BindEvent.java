/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class BindEvent {
    public boolean flag;

    public BindEvent(boolean flag) {
        this.flag = flag;
    }
}
