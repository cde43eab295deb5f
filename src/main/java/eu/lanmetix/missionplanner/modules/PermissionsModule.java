/*
 * Exposes two permission calls to JavaScript: one asks PermissionsValidator to open its permission
 * activity for the current activity when needed, the other resolves a promise with whether
 * location permission is granted.
 */
package eu.lanmetix.missionplanner.modules;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import eu.lanmetix.missionplanner.permissions.PermissionsValidator;

public class PermissionsModule extends ReactContextBaseJavaModule {

    /**
     * The key under which the boolean is placed in the resolved map, so JavaScript reads
     * result.isPermissionGranted.
     */
    private static final String PROMISE_PERMISSION_GRANTED = "isPermissionGranted";

    public PermissionsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "PermissionsModule";
    }

    @ReactMethod
    public void requestPermissions() {
        PermissionsValidator.launchPermissionActivityIfNeeded(getCurrentActivity());
    }

    @ReactMethod
    public void getLocationPermission(Promise promise) {
        WritableMap returnArgs = Arguments.createMap();
        returnArgs.putBoolean(PROMISE_PERMISSION_GRANTED, PermissionsValidator.
                isLocationPermissionGranted(getReactApplicationContext()));
        promise.resolve(returnArgs);
    }

}
