/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class ReportPHRDataImageEvent {

    public boolean flag;

    public ReportPHRDataImageEvent(boolean flag) {
        this.flag = flag;
    }
}
