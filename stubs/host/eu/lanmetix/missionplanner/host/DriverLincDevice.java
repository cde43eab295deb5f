package eu.lanmetix.missionplanner.host;

import eu.lanmetix.missionplanner.MainApplication;

/**
 * The app on a device where DriverLinc (version 7400) is installed before the app's process
 * starts: tests choose it with @Config(application = DriverLincDevice.class).
 */
public class DriverLincDevice extends MainApplication {
    public static DriverLinc driverLinc;

    @Override
    public void onCreate() {
        driverLinc = DriverLinc.install(this, 7400);
        super.onCreate();
    }
}
