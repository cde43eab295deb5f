package eu.lanmetix.missionplanner.location.source;

import android.location.Location;

import com.facebook.react.bridge.ReactApplicationContext;

import eu.lanmetix.missionplanner.location.PreferredLocationCriteria;

/**
 * MIN_TIME is 2 * 60 * 1000 = 120000 ms and MIN_DISTANCE is 1000 m. These are the default update
 * thresholds.
 */
public interface LocationProvider {

    void startLocationUpdates(LocationUpdateListener listener);

    void stopLocationUpdates();

    boolean isListeningToLocationUpdates();

    /**
     * The result is delivered through the listener, possibly asynchronously and possibly as null.
     */
    void getLastKnownLocation(PreferredLocationCriteria preferredLocationCriteria, LastKnownLocationListener listener);

    void enableLocation(ReactApplicationContext context);

    /**
     * The minimum time in milliseconds for receiving location updates
     */
    long MIN_TIME = 2 * 60 * 1000;

    /**
     * The minimum distance in meters for receiving location updates.
     */
    float MIN_DISTANCE = 1000F;

    /**
     * May be called several times in a row when updates arrive batched.
     */
    interface LocationUpdateListener {
        void onLocationChanged(Location location);
    }
}
