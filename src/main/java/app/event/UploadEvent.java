/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class UploadEvent {
    public boolean flag;

    public UploadEvent(boolean flag) {
        this.flag = flag;
    }
}
