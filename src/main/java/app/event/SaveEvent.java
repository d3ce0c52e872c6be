/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class SaveEvent {
    public boolean flag;

    public SaveEvent(boolean flag) {
        this.flag = flag;
    }
}
