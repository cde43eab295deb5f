/*
 * Tracks the device position for the React Native side and answers its location queries. The
 * constructor picks a fused or a plain Android provider and caches whether location is on.
 * setEnabled starts or stops updates and registers the receiver whose callbacks keep that cached
 * flag current. Each update is written to SharedPreferences, and getLastKnownLocation weighs that
 * stored fix against a fresh one from the provider to resolve a status code with coordinates. The
 * GPS dialog methods use a stored flag to decide whether JavaScript may show its enable-location
 * dialog.
 */
package eu.lanmetix.missionplanner.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import eu.lanmetix.missionplanner.MainApplication;
import eu.lanmetix.missionplanner.dl.DeviceChecker;
import eu.lanmetix.missionplanner.intents.Intents;
import eu.lanmetix.missionplanner.location.BalancedLocationCriteria;
import eu.lanmetix.missionplanner.location.PreferredLocationCriteria;
import eu.lanmetix.missionplanner.location.source.AndroidLocationProvider;
import eu.lanmetix.missionplanner.location.source.FusedLocationProvider;
import eu.lanmetix.missionplanner.location.source.LastKnownLocationListener;
import eu.lanmetix.missionplanner.location.source.LocationProvider;
import eu.lanmetix.missionplanner.permissions.PermissionsValidator;
import eu.lanmetix.missionplanner.utils.SharedPreferencesManager;

@SuppressWarnings("unused") // accessed from React Native
public class LocationModule extends ReactContextBaseJavaModule implements LocationProviderChangedReceiver.LocationCallbacks {

  private static final String TAG = "LocationModule";

  /**
   * Registered only while the module is enabled; it is built with this module as its
   * LocationCallbacks.
   */
  private BroadcastReceiver mLocationProviderChangedReceiver;
  private LocationProvider mLocationProvider;
  /**
   * mIsEnabled starts false, so no updates start until setEnabled(true). mIsLocationEnabled caches
   * the system setting and is refreshed only in the constructor and in the onLocationEnabled and
   * onLocationDisabled callbacks.
   */
  private boolean mIsEnabled;
  private boolean mIsLocationEnabled;

  /**
   * Status codes written under PROMISE_LAST_KNOWN_STATUS by getLastKnownLocation; only status 0
   * comes with coordinates and a timestamp.
   */
  private final static int LOCATION_STATUS_OK = 0;
  private final static int LOCATION_STATUS_NO_PERMISSION = 1;
  private final static int LOCATION_STATUS_NOT_ENABLED = 2;
  private final static int LOCATION_STATUS_TOO_OLD = 3;

  public LocationModule(ReactApplicationContext reactContext) {
    super(reactContext);
    mLocationProviderChangedReceiver = new LocationProviderChangedReceiver(this);
    final Context context = MainApplication.getInstance();
    // The fused provider is chosen only when Play Services is available and
    // DeviceChecker.isEternal() is false; in every other case the plain Android provider is used.
    final boolean useGooglePlayServices = MainApplication.getInstance().hasGooglePlayServices() && !DeviceChecker.isEternal();
    if (useGooglePlayServices) {
      Log.d(TAG, "The device has Google Play Services so a FusedLocationProvider instance will be used.");
      mLocationProvider = new FusedLocationProvider(context);
    } else {
      Log.d(TAG, "The device does not have Google Play Services so an AndroidLocationProvider instance will be used.");
      mLocationProvider = new AndroidLocationProvider(context);
    }
    mIsLocationEnabled = hasLocationSettingEnabled(reactContext);
  }

  @ReactMethod
  public void startLocationUpdatesIfPossible() {
    // The guards run in this order: module enabled, not already listening, permission granted,
    // setting on. The already-listening check means repeated calls, for example from setEnabled
    // and onLocationEnabled, start only one set of updates.
    if (!mIsEnabled) {
      Log.d(TAG, "The location module is disabled due to the fact that the user is not logged in.\n" +
          "It will not start listening to position updates for now.");
      return;
    }

    if (mLocationProvider.isListeningToLocationUpdates()) {
      return;
    }

    if (!PermissionsValidator.isLocationPermissionGranted(getReactApplicationContext())) {
      Log.d(TAG, "The location permission has not been granted.\nThe location module will not start listening to position updates for now.");
      return;
    }

    // Uses the cached flag instead of querying LocationManager, so it relies on the receiver
    // having reported any change since construction.
    if (!mIsLocationEnabled) {
      Log.d(TAG, "The location setting is not enabled. The location module will not start listening to position updates for now.");
      return;
    }

    Log.d(TAG, "Starting to listen to location updates");
    mLocationProvider.startLocationUpdates(new LocationProvider.LocationUpdateListener() {
      @Override
      public void onLocationChanged(Location location) {
        Log.v(TAG,
            String.format("Storing new location: lat=%.6f, lon=%.6f, time=%d",
                location.getLatitude(),
                location.getLongitude(),
                location.getTime()
            )
        );
        // Each fix overwrites the stored one, which getLastKnownLocation later weighs against a
        // fresh provider fix.
        SharedPreferencesManager.setLastKnownLocation(location);
      }
    });
  }

  @ReactMethod
  public void stopLocationUpdates() {
    Log.d(TAG, "Stopping to listen to location updates");
    mLocationProvider.stopLocationUpdates();
  }

  /**
   * maxAgeSeconds feeds BalancedLocationCriteria, which picks between the provider's fix and the
   * stored one. Once both checks pass, the promise is resolved only inside the listener, so the
   * call completes when the provider answers.
   */
  @ReactMethod
  public void getLastKnownLocation(final int maxAgeSeconds, final Promise promise) {
    Log.d(TAG, "getLastKnownLocation() invoked");

    final WritableMap map = Arguments.createMap();

    // check permissions
    if (!PermissionsValidator.isLocationPermissionGranted(getReactApplicationContext())) {
      Log.w(TAG, "No location will be returned because the permission has not been granted.");
      map.putInt(Intents.PROMISE_LAST_KNOWN_STATUS, LOCATION_STATUS_NO_PERMISSION);
      promise.resolve(map);
      return;
    }

    // check settings
    if (!hasLocationSettingEnabled(MainApplication.getInstance())) {
      Log.w(TAG, "No location will be returned because the location is not enabled.");
      map.putInt(Intents.PROMISE_LAST_KNOWN_STATUS, LOCATION_STATUS_NOT_ENABLED);
      promise.resolve(map);
      return;
    }

    final PreferredLocationCriteria criteria = new BalancedLocationCriteria(maxAgeSeconds);
    mLocationProvider.getLastKnownLocation(criteria, new LastKnownLocationListener() {
      @Override
      public void onLocation(Location newLocation) {
        Location bestLocation = criteria.getBestLocation(
            newLocation,
            SharedPreferencesManager.getLastKnownLocation()
        );

        // A null from the criteria covers both having no fix and having fixes older than
        // maxAgeSeconds allows, and both give status 3.
        if (bestLocation == null) {
          Log.w(TAG, "No location will be returned because there is none available or all of them are already too old.");
          map.putInt(Intents.PROMISE_LAST_KNOWN_STATUS, LOCATION_STATUS_TOO_OLD);
        } else {
          Log.d(TAG, "The last known location is " + bestLocation);
          map.putInt(Intents.PROMISE_LAST_KNOWN_STATUS, LOCATION_STATUS_OK);
          map.putDouble(Intents.PROMISE_LAST_KNOWN_LATITUDE, bestLocation.getLatitude());
          map.putDouble(Intents.PROMISE_LAST_KNOWN_LONGITUDE, bestLocation.getLongitude());
          // The fix time, in milliseconds, is passed as a string.
          map.putString(Intents.PROMISE_LAST_KNOWN_POSITION_TIMESTAMP, String.valueOf(bestLocation.getTime()));
        }

        promise.resolve(map);
      }
    });
  }

  /**
   * This Promise overload checks the live setting; the no-argument isLocationEnabled further down
   * returns the cached flag instead.
   */
  @ReactMethod
  public void isLocationEnabled(Promise promise) {
    final WritableMap map = Arguments.createMap();
    map.putBoolean(Intents.PROMISE_IS_LOCATION_ENABLED, hasLocationSettingEnabled(MainApplication.getInstance()));
    promise.resolve(map);
  }

  @ReactMethod
  public void enableLocation() {
    if (mLocationProvider == null) {
      Log.w(TAG, "Cannot ask the user for enabling the location because there's no location provider instantiated.\n" +
          "Please check that you're invoking enableLocation() at the correct time and everything has been properly enabled.");
      return;
    }

    mLocationProvider.enableLocation(getReactApplicationContext());
  }

    /**
     * The checks run in order, so missing permission is reported before an already enabled
     * setting, and the shown flag is consulted only when shouldCheckDialogState is true. fail
     * receives a reason string, while gpsDialog is invoked with no arguments.
     */
    @ReactMethod
    public void showGpsDialog(boolean shouldCheckDialogState, Callback gpsDialog, Callback fail) {
        if (!PermissionsValidator.isLocationPermissionGranted(MainApplication.getInstance())) {
            fail.invoke("Location permission is not granted");
        } else if (hasLocationSettingEnabled(MainApplication.getInstance())) {
            fail.invoke("Gps is already enabled");
        } else if (shouldCheckDialogState && SharedPreferencesManager.hasShownGpsDialog()) {
            fail.invoke("Dialog has already been shown this startup");
        } else {
            gpsDialog.invoke();
            // Marked only when shown, so a refused request does not stop a later one
            SharedPreferencesManager.setShownGpsDialog(true);
        }
    }

  /**
   * Skips the once-shown check, and a dialog it shows is still marked as shown.
   */
  @ReactMethod()
    public void showGpsDialogForReports(Callback gpsDialog, Callback fail) {
        showGpsDialog(false, gpsDialog, fail);
    }

  /**
   * Clears the flag so that the next showGpsDialog call with shouldCheckDialogState true may
   * invoke gpsDialog again.
   */
  @ReactMethod()
  public void resetGpsDialog() {
        SharedPreferencesManager.setShownGpsDialog(false);
    }

  /**
   * Sets the flag first so that startLocationUpdatesIfPossible passes its setting check.
   */
  @Override
  public void onLocationEnabled() {
    mIsLocationEnabled = true;
    startLocationUpdatesIfPossible();
  }

  /**
   * Clears the flag and stops updates; while the flag stays false, startLocationUpdatesIfPossible
   * will not restart them.
   */
  @Override
  public void onLocationDisabled() {
    mIsLocationEnabled = false;
    stopLocationUpdates();
  }

  @Override
  public boolean isLocationEnabled() {
    return mIsLocationEnabled;
  }

  /**
   * Returning on an unchanged value keeps the receiver from being registered twice, or from being
   * unregistered while not registered, which unregisterReceiver rejects with an exception.
   */
  @ReactMethod
  public void setEnabled(boolean enable) {
    if (mIsEnabled == enable) {
      return;
    }

    mIsEnabled = enable;
    if (enable) {
      Log.d(TAG, "Location module has become enabled.");
      startLocationUpdatesIfPossible();
      Log.d(TAG, "Start listening to changes in location providers enabled/disabled state");
      // The providers-changed broadcast is received only while the module is enabled.
      getReactApplicationContext().registerReceiver(
          mLocationProviderChangedReceiver,
          new IntentFilter("android.location.PROVIDERS_CHANGED")
      );
    } else {
      Log.d(TAG, "Location module has become disabled.");
      stopLocationUpdates();
      Log.d(TAG, "Stop listening to changes in location providers enabled/disabled state");
      getReactApplicationContext().unregisterReceiver(mLocationProviderChangedReceiver);
    }
  }

  /**
   * Location counts as on when either the GPS or the network provider is enabled. A missing
   * LocationManager, or an exception from one provider check, counts as off for that part. Being
   * static, it takes any Context, and getLastKnownLocation passes the application instance.
   */
  public static boolean hasLocationSettingEnabled(final Context context) {
    LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    if (lm == null) {
      return false;
    }
    boolean gps_enabled = false;
    boolean network_enabled = false;

    try {
      gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    } catch (Exception ignore) {
    }

    try {
      network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    } catch (Exception ignore) {
    }

    return gps_enabled || network_enabled;
  }

  @Override
  public String getName() {
    return TAG;
  }
}
