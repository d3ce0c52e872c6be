package app.report;

/**
 * Posted when the report duration setting changes.
 */
public class ReportDurationChangedEvent {
    public ReportDurationChangedEvent() {}
}
