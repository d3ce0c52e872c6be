/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class FrsDataEvent {
    public boolean flag;

    public FrsDataEvent(boolean flag) {
        this.flag = flag;
    }
}
