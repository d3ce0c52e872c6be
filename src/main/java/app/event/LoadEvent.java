/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class LoadEvent {
    public boolean flag;

    public LoadEvent(boolean flag) {
        this.flag = flag;
    }
}
