/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class NetworkChangeEvent {
    public boolean flag;

    public NetworkChangeEvent(boolean flag) {
        this.flag = flag;
    }
}
