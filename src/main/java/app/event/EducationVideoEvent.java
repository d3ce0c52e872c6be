/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class EducationVideoEvent {
    public boolean flag;

    public EducationVideoEvent(boolean flag) {
        this.flag = flag;
    }
}
