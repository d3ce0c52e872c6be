/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class ClearEvent {
    public boolean flag;

    public ClearEvent(boolean flag) {
        this.flag = flag;
    }
}
