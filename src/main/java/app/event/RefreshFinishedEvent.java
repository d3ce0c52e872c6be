/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class RefreshFinishedEvent {
    public boolean flag;

    public RefreshFinishedEvent(boolean flag) {
        this.flag = flag;
    }
}
