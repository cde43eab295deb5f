/*
 * Identifies the DriverLinc companion packages. A fixed set of package names answers membership
 * checks, and a package manager lookup tells whether the bridge-or-eternal package is installed.
 */
package eu.lanmetix.missionplanner.dl;

import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class DriverLincPackages {

    public static final String BRIDGE_OR_ETERNAL = "eu.lanmetix.add_bridge";
    public static final String MMI3 = "eu.lanmetix.add_mmi3";

    private static final Set<String> PACKAGES = new HashSet<>(Arrays.asList(BRIDGE_OR_ETERNAL, MMI3));

    public static boolean isDriverLincPackage(String packageName) {
        return PACKAGES.contains(packageName);
    }

    public static boolean isBridgeOrEternal(PackageManager pm) {
        try {
            // Flags 0 asks for no extra package details; only whether the lookup throws matters.
            pm.getPackageInfo(BRIDGE_OR_ETERNAL, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }
}
