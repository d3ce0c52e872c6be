package bootstrap;

import app.session2.HealthSettings;

/**
 * Start-up step run once by the application: gives the reports their default date range.
 */
public class Bootstrap {

    public static void initialize() {
        HealthSettings.getInstance().initReportQueryDates();
    }
}
