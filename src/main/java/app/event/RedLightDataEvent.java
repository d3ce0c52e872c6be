/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class RedLightDataEvent {
    public boolean flag;

    public RedLightDataEvent(boolean flag) {
        this.flag = flag;
    }
}
