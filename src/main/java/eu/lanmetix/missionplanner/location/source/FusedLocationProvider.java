/*
 * Obtains location from the Google Play services fused location client. The constructor builds one
 * LocationRequest, which is reused for update requests and for the settings check in
 * enableLocation. Start and stop follow the same order as the platform provider: check the
 * listener, check permission, stop, store the listener, register. Last-known location is delivered
 * asynchronously through a Task, and onLocationResult forwards every location in each batch to the
 * stored listener. enableLocation checks the device settings against the request and, when the
 * status is RESOLUTION_REQUIRED, starts the system dialog from the current React activity.
 */
package eu.lanmetix.missionplanner.location.source;

import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import eu.lanmetix.missionplanner.MainApplication;
import eu.lanmetix.missionplanner.location.PreferredLocationCriteria;
import eu.lanmetix.missionplanner.modules.NavigationModule;
import eu.lanmetix.missionplanner.permissions.PermissionsValidator;

public class FusedLocationProvider extends LocationCallback implements LocationProvider {

    /**
     * Request code passed with the resolution dialog; the dialog's result comes back to the
     * activity's onActivityResult tagged with this code.
     */
    private static final int REQUEST_CODE_LOCATION = 6489;
    private static final String TAG = "FusedLocationProvider";

    /**
     * Fastest interval in milliseconds: 5000 ms means fixes arrive no more often than every 5
     * seconds, even when other requests produce them sooner.
     */
    private static final long FASTEST_LAZY_INTERVAL_TIME = 5000;

    private final Context mAppContext;

    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mRequest;

    private LocationUpdateListener mLocationUpdateListener;

    public FusedLocationProvider(Context context) {
        // The context is kept as passed, not converted to its application context, and is used for
        // the permission checks.
        mAppContext = context;
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);

        // Creating and configuring the request for location updates
        mRequest = new LocationRequest();
        mRequest.setFastestInterval(FASTEST_LAZY_INTERVAL_TIME);
        // Interval and maximum wait both use MIN_TIME (120000 ms), so fixes are not held back to
        // be batched beyond one interval.
        mRequest.setInterval(MIN_TIME);
        mRequest.setMaxWaitTime(MIN_TIME);
        // Updates are sent only after a displacement of at least MIN_DISTANCE, 1000 m.
        mRequest.setSmallestDisplacement(MIN_DISTANCE);
        // Balanced power priority trades precision for lower battery use compared with high
        // accuracy.
        mRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    @Override
    public boolean isListeningToLocationUpdates() {
        // Unlike the platform provider, this depends only on a stored listener and ignores whether
        // location is switched on.
        return mLocationUpdateListener != null;
    }

    @Override
    public void startLocationUpdates(final LocationUpdateListener listener) {
        checkListener(listener);

        boolean isLocationPermissionGranted = PermissionsValidator.isLocationPermissionGranted(mAppContext);
        if (!isLocationPermissionGranted) {
            Log.w(TAG, "Will not request location updates because the location permissions have not been granted");
            return;
        }

        // Removing any earlier callback first keeps this object from being registered twice with
        // the client.
        stopLocationUpdates();

        Log.d(TAG, "Starting to listen to location updates");
        mLocationUpdateListener = listener;

        // With a null Looper, the client delivers callbacks on the calling thread's Looper.
        mFusedLocationClient.requestLocationUpdates(mRequest, this, null);
    }

    private void checkListener(LocationUpdateListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Non-null listener was expected for listening to location updates");
        }
    }

    @Override
    public void stopLocationUpdates() {
        if (isListeningToLocationUpdates()) {
            Log.d(TAG, "Stopping to listen to location updates");
            mFusedLocationClient.removeLocationUpdates(this);
            // Clearing the listener makes isListeningToLocationUpdates false, so a second stop
            // does nothing.
            mLocationUpdateListener = null;
        }
    }

    @Override
    public void getLastKnownLocation(PreferredLocationCriteria preferredLocationCriteria, final LastKnownLocationListener listener) {

        boolean isLocationPermissionGranted = PermissionsValidator.isLocationPermissionGranted(mAppContext);
        if (!isLocationPermissionGranted) {
            Log.w(TAG, "Cannot return the last known position because the location permissions have not been granted.");
            listener.onLocation(null);
            return;
        }

        // The result comes back asynchronously: the listener is called later, either with the
        // cached location, which may itself be null when no fix exists, or with null on failure.
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        Log.d(TAG, "Successfully retrieved last location");
                        listener.onLocation(location);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(TAG, "Could not retrieve last location: " + e.getMessage());
                        listener.onLocation(null);
                    }
                });
    }

    @Override
    public void enableLocation(final ReactApplicationContext context) {
        Log.d(TAG, "Since  Google Play services are available, the Google Play dialog will be opened");
        // The settings client is built from the application instance, while the dialog needs the
        // React context's current activity.
        LocationServices.getSettingsClient(MainApplication.getInstance())
                .checkLocationSettings(
                        new LocationSettingsRequest.Builder()
                                .addLocationRequest(mRequest)
                                .build()
                )
                .addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                    @Override
                    public void onComplete(Task<LocationSettingsResponse> task) {
                        try {
                            // getResult rethrows the task's failure as an ApiException; when it
                            // succeeds, the settings already satisfy mRequest and nothing further
                            // happens.
                            task.getResult(ApiException.class);
                        } catch (ApiException exception) {
                            // Only RESOLUTION_REQUIRED is handled; any other status code falls
                            // through with no dialog and no log.
                            switch (exception.getStatusCode()) {
                                case CommonStatusCodes.RESOLUTION_REQUIRED:
                                    // The cast fails when the exception cannot be resolved, and a
                                    // failure to send the dialog's intent is also caught, so
                                    // neither escapes the callback.
                                    try {
                                        // Getting the resolvable exception handler and initiating the dialog
                                        ResolvableApiException resolvable = (ResolvableApiException) exception;

                                        // Passing the activity instance from which we want to show the dialog.
                                        resolvable.startResolutionForResult(context.getCurrentActivity(), REQUEST_CODE_LOCATION);
                                        // Logs under the NavigationModule tag rather than this
                                        // class's TAG.
                                        Log.d(NavigationModule.TAG, "Showing the dialog for enabling the location setting");
                                    } catch (IntentSender.SendIntentException e) {
                                        Log.w(TAG, "The location settings dialog could not be shown", e);
                                    } catch (ClassCastException e) {
                                        Log.w(TAG, "The location settings cannot be resolved", e);
                                    }
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * This method is called when the Location Provider has consumed a location update request.
     * @param locationResult One or more locations that have come in.
     */
    @Override
    public void onLocationResult(LocationResult locationResult) {
        // A null result is logged and ignored, so the listener never receives a null location from
        // this path.
        if (locationResult == null) {
            Log.v(TAG, "Received null LocationResult, discarding...");
            return;
        }

        Log.v(TAG, "New LocationResult received with " + locationResult.getLocations().size() + " locations");
        if (mLocationUpdateListener != null) {

            // A single result may carry several fixes, and each is forwarded in list order, so the
            // listener can be called more than once per callback.
            for (Location currentLocation : locationResult.getLocations()) {
                Log.v(TAG, "-------" + currentLocation.getTime());
                mLocationUpdateListener.onLocationChanged(currentLocation);
            }
        }
    }
}
