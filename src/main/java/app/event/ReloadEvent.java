/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class ReloadEvent {
    public boolean flag;

    public ReloadEvent(boolean flag) {
        this.flag = flag;
    }
}
