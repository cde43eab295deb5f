/*
 * Wraps the platform LocationManager so location fixes from the GPS and network providers go to at
 * most one registered listener. Starting checks that the listener is non-null and that permission
 * is held, then drops any earlier registration, stores the listener and registers this object with
 * both providers. Platform callbacks enter through onLocationChanged, which forwards only while a
 * listener is held, and stopping unregisters and clears it. getLastKnownLocation reads both
 * providers' cached fixes synchronously and passes the criteria's choice, or null without
 * permission, straight to the caller's listener. enableLocation opens the system location settings
 * screen.
 */
package eu.lanmetix.missionplanner.location.source;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;

import eu.lanmetix.missionplanner.location.PreferredLocationCriteria;
import eu.lanmetix.missionplanner.permissions.PermissionsValidator;

public class AndroidLocationProvider implements LocationProvider, LocationListener {

    private static final String TAG = "AndroidLocationProvider";
    private final Context mAppContext;
    private final LocationManager mLocationManager;
    private LocationUpdateListener mLocationUpdateListener;

    /**
     * Initializes the provider
     *
     * @param context the Android context
     */
    public AndroidLocationProvider(Context context) {
        // Keeping the application context rather than the passed one means a passed Activity is
        // not held by this provider.
        mAppContext = context.getApplicationContext();
        mLocationManager = (LocationManager) mAppContext.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void startLocationUpdates(final LocationUpdateListener listener) {
        // Uses the shared defaults: updates at most every 120000 ms (2 minutes) and only after
        // moving 1000 m.
        this.startLocationUpdates(listener, LocationProvider.MIN_TIME, LocationProvider.MIN_DISTANCE);
    }

    /**
     * Requests location updates
     *
     * @param listener            the listener
     * @param minTimeMillis       the minimum time in millis for receiving updates
     * @param minDistanceInMeters the minimum distance in meters for receiving updates
     */
    public void startLocationUpdates(final LocationUpdateListener listener, long minTimeMillis, float minDistanceInMeters) {
        // The null check comes before the permission check, so a null listener throws even when
        // permission is missing.
        this.checkListener(listener);

        boolean isLocationPermissionGranted = PermissionsValidator.isLocationPermissionGranted(mAppContext);
        // Without permission this returns before stopping, so any earlier registration and
        // listener stay in place.
        if (!isLocationPermissionGranted) {
            Log.w(TAG, "Will not request location updates because the location permissions have not been granted");
            return;
        }

        // Clears an earlier registration before re-registering. Stopping acts only while a listener
        // is held.
        stopLocationUpdates();

        Log.d(TAG, "Starting to listen to location updates");
        // The listener is stored before registering, so a callback that arrives right after
        // registration is not dropped by the guard in onLocationChanged.
        mLocationUpdateListener = listener;
        // Both providers feed the same callback object; a provider absent from the device is
        // logged inside requestLocationUpdates and the other is still requested.
        requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeMillis, minDistanceInMeters);
        requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTimeMillis, minDistanceInMeters);
    }

    private void checkListener(LocationUpdateListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Non-null listener was expected for listening to location updates");
        }
    }

    private void requestLocationUpdates(String provider, long minTimeMillis, float minDistanceInMeters) {
        try {
            Log.d(TAG, "Trying to request location updates from " + provider);
            mLocationManager.requestLocationUpdates(provider, minTimeMillis, minDistanceInMeters, this);
        } catch (IllegalArgumentException ex) {
            // Catching the exception here keeps a missing GPS or network provider from aborting
            // startLocationUpdates.
            Log.w(TAG, String.format("Cannot request location from %s because this provider is not present on the device", provider));
        }
    }


    @Override
    public boolean isListeningToLocationUpdates() {
        // Needs both a stored listener and at least one enabled provider: with a listener held but
        // GPS and network both disabled this returns false although the registration is still
        // active.
        return mLocationUpdateListener != null
                && (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    @Override
    public void stopLocationUpdates() {
        // Not isListeningToLocationUpdates: with both providers disabled the registration stands.
        if (mLocationUpdateListener != null) {
            Log.d(TAG, "Stopping to listen to location updates");
            // One removeUpdates call with this object drops the registrations with both providers.
            mLocationManager.removeUpdates(this);
            mLocationUpdateListener = null;
        }
    }

    @Override
    public void getLastKnownLocation(PreferredLocationCriteria preferredLocationCriteria, final LastKnownLocationListener listener) {
        boolean isLocationPermissionGranted = PermissionsValidator.isLocationPermissionGranted(mAppContext);
        if (!isLocationPermissionGranted) {
            Log.w(TAG, "Cannot return the last known position because the location permissions have not been granted.");
            // Permission is checked on each call, and the listener receives null synchronously
            // when it is missing.
            listener.onLocation(null);
            return;
        }

        Location lastKnownLocationFromGpsProvider = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location lastKnownLocationFromNetworkProvider = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // Either cached fix may be null; the criteria receives the GPS fix first and the network
        // fix second and decides between them.
        Location bestLocation = preferredLocationCriteria.getBestLocation(lastKnownLocationFromGpsProvider, lastKnownLocationFromNetworkProvider);

        listener.onLocation(bestLocation);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Guards against callbacks that arrive after stopLocationUpdates has cleared the listener.
        if (mLocationUpdateListener != null) {
            Log.v(TAG, "New location received: " + location);
            mLocationUpdateListener.onLocationChanged(location);
        }
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    public void onProviderEnabled(String provider) {
        Log.d(TAG, String.format("%s has been enabled", provider));
    }

    public void onProviderDisabled(String provider) {
        Log.d(TAG, String.format("%s has been disabled", provider));
    }

    @Override
    public void enableLocation(ReactApplicationContext context) {
        // The current activity is null when no activity is in front, and then no settings screen
        // is opened.
        Activity currentActivity = context.getCurrentActivity();

        if (currentActivity != null) {
            Log.d(TAG, "Since the Google Play services are unavailable, the location settings will be opened");
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            currentActivity.startActivity(intent);
        }
    }
}
