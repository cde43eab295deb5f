package eu.lanmetix.missionplanner.host;

import eu.lanmetix.missionplanner.MainApplication;

/**
 * The app on a device where DriverLinc (version 7400, or -Ddriverlinc=<versionCode>) is installed
 * before the app's process starts: tests choose it with @Config(application = DriverLincDevice.class).
 */
public class DriverLincDevice extends MainApplication {
    public static DriverLinc driverLinc;

    protected boolean hasDriverLinc() {
        return true;
    }

    @Override
    public void onCreate() {
        driverLinc = hasDriverLinc() ? DriverLinc.install(this, Integer.getInteger("driverlinc", 7400)) : null;
        super.onCreate();
    }

    /**
     * The run command's device: DriverLinc only when -Ddriverlinc is given; with -Dserve=<folder>
     * the server stand-ins serve that folder before the app starts.
     */
    public static class RunDevice extends DriverLincDevice {
        public static LocalServers servers;

        @Override
        protected boolean hasDriverLinc() {
            return System.getProperty("driverlinc") != null;
        }

        @Override
        public void onCreate() {
            if (System.getProperty("serve") != null) {
                try {
                    servers = new LocalServers(new java.io.File(System.getProperty("serve")));
                } catch (Exception e) {
                    throw new IllegalStateException("serving " + System.getProperty("serve"), e);
                }
            }
            super.onCreate();
        }
    }
}
