package startup;

import app.session2.HealthSettings;

/**
 * Start-up step run once by the application: gives the record queries their default window.
 */
public class StartupInitializer {

    public static void initialize() {
        HealthSettings.getInstance().initQueryDates();
    }
}
