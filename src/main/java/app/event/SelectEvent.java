/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class SelectEvent {
    public boolean flag;

    public SelectEvent(boolean flag) {
        this.flag = flag;
    }
}
