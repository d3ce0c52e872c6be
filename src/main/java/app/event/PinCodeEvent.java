/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class PinCodeEvent {
    public boolean flag;

    public PinCodeEvent(boolean flag) {
        this.flag = flag;
    }
}
