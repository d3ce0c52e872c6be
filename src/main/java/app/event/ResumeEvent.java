/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class ResumeEvent {
    public boolean flag;

    public ResumeEvent(boolean flag) {
        this.flag = flag;
    }
}
