/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class BackPressedEvent {
    public boolean flag;

    public BackPressedEvent(boolean flag) {
        this.flag = flag;
    }
}
