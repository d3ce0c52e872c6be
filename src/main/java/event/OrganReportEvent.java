package event;

import java.util.ArrayList;

/**
 * Result of GET_ORGAN_REPORT. With the one-argument constructor reports stays null.
 */
public class OrganReportEvent {
    public boolean success;
    public ArrayList reports;

    public OrganReportEvent(boolean success) {
        this.success = success;
    }

    public OrganReportEvent(boolean success, ArrayList reports) {
        this.success = success;
        this.reports = reports;
    }
}
