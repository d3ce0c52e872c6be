/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class RefreshStateEvent {
    public boolean flag;

    public RefreshStateEvent(boolean flag) {
        this.flag = flag;
    }
}
