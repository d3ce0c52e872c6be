/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class ScanEvent {
    public boolean flag;

    public ScanEvent(boolean flag) {
        this.flag = flag;
    }
}
