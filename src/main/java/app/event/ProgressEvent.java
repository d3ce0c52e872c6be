/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class ProgressEvent {

    public boolean flag;

    public ProgressEvent(boolean flag) {
        this.flag = flag;
    }
}
