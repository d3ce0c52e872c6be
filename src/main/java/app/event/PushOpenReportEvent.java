/*
 * Stores the constructor's first argument as groupPosition and its second as childPosition.
 */
package app.event;

public class PushOpenReportEvent {
    public int groupPosition;
    public int childPosition;

    public PushOpenReportEvent(int id, int type) {
        this.groupPosition = id;
        this.childPosition = type;
    }
}
