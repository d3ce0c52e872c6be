/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class ConnectEvent {
    public boolean flag;

    public ConnectEvent(boolean flag) {
        this.flag = flag;
    }
}
