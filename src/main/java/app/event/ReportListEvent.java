/*
 * Pairs a boolean flag with a raw ArrayList, given together at construction, whose element type is
 * unchecked.
 */
package app.event;

import java.util.ArrayList;

public class ReportListEvent {

    public boolean flag;
    public ArrayList items;

    public ReportListEvent(boolean flag, ArrayList items) {
        this.flag = flag;
        this.items = items;
    }
}
