package eu.lanmetix.missionplanner.dl;

import android.os.Build;

/**
 * Give a series of methods helping to know if the app is running on a specific device.
 *
 */
public class DeviceChecker {
    /**
     * Both brand and model must match exactly, with case-sensitive comparison.
     */
    public static boolean isTomTomBridge() {
        return "TomTom".equals(Build.BRAND) && "TomTom Bridge".equals(Build.MODEL);
    }

    /**
     * Matches on model and device codename together; the brand is not checked.
     */
    public static boolean isEternal() {
        return "N635".equals(Build.MODEL) && "chiron_pro".equals(Build.DEVICE);
    }
}
