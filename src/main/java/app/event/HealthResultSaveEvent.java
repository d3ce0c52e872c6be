/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class HealthResultSaveEvent {
    public boolean flag;

    public HealthResultSaveEvent(boolean flag) {
        this.flag = flag;
    }
}
