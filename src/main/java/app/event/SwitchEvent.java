/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class SwitchEvent {
    public boolean flag;

    public SwitchEvent(boolean flag) {
        this.flag = flag;
    }
}
