/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class ToggleEvent {
    public boolean flag;

    public ToggleEvent(boolean flag) {
        this.flag = flag;
    }
}
