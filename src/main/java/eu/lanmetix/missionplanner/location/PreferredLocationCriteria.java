package eu.lanmetix.missionplanner.location;

import android.location.Location;

/**
 * Callers pass fixes that may be null. Implementations must accept null arguments and may return
 * null.
 */
public interface PreferredLocationCriteria
{
    /**
     * Determines which of the two locations is the better one.
     */
    Location getBestLocation(Location firstLocation, Location secondLocation);

}
