/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class EducationDbListEvent {
    public boolean flag;

    public EducationDbListEvent(boolean flag) {
        this.flag = flag;
    }
}
