/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class BarcodeEvent {
    public boolean flag;

    public BarcodeEvent(boolean flag) {
        this.flag = flag;
    }
}
