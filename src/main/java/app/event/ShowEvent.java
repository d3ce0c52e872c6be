/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class ShowEvent {
    public boolean flag;

    public ShowEvent(boolean flag) {
        this.flag = flag;
    }
}
