/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class QrCodeEvent {
    public boolean flag;

    public QrCodeEvent(boolean flag) {
        this.flag = flag;
    }
}
