/*
 * Single-method callback that receives a last-known location, which may be null.
 */
package eu.lanmetix.missionplanner.location.source;

import android.location.Location;

public interface LastKnownLocationListener {

    void onLocation(Location location);
}
