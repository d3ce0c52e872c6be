/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class RefreshEvent {
    public boolean flag;

    public RefreshEvent(boolean flag) {
        this.flag = flag;
    }
}
