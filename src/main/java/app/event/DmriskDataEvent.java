/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class DmriskDataEvent {
    public boolean flag;

    public DmriskDataEvent(boolean flag) {
        this.flag = flag;
    }
}
