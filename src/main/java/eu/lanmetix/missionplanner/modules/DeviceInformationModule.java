/*
 * Answers JavaScript queries about the device: whether the screen counts as large, whether a
 * camera feature is present, whether Google Play services are usable, and the serial number. Each
 * method resolves its promise with a map holding one named key, and none of them calls reject.
 */
package eu.lanmetix.missionplanner.modules;

import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import eu.lanmetix.missionplanner.R;
import eu.lanmetix.missionplanner.utils.DeviceUtils;

import java.text.MessageFormat;

import kotlin.NotImplementedError;

public class DeviceInformationModule
        extends ReactContextBaseJavaModule {
    private static final String TAG = "DeviceInformationModule";

    private static final String PROMISE_SCREEN_INFORMATION_ARG_LARGE = "isLargeScreen";
    private static final String PROMISE_CAMERA_INFORMATION_AVAILABLE = "deviceHasCamera";
    private static final String PROMISE_GPLAY_SERVICES_AVAILABLE = "areGooglePlayServicesAvailable";
    private static final String PROMISE_SERIAL_NUMBER = "serialNumber";

    public DeviceInformationModule(ReactApplicationContext context) {
        super(context);
    }

    @ReactMethod
    public void getScreenInformation(Promise promise) {
        // The value comes from a boolean resource. The resource system picks its variant for the
        // current configuration, so the answer follows whichever qualified value applies.
        boolean isLargeScreen = getReactApplicationContext().getResources().getBoolean(R.bool.isLargeScreen);
        Log.d(TAG, MessageFormat.format(
                "The device screen is {0}, so the device " +
                        "underlying is probably a {1}",
                isLargeScreen ? "large" : "normal-sized",
                isLargeScreen ? "tablet" : "regular mobile phone"
        ));

        WritableMap args = Arguments.createMap();
        args.putBoolean(PROMISE_SCREEN_INFORMATION_ARG_LARGE, isLargeScreen);
        promise.resolve(args);
    }

    @ReactMethod
    public void getCameraInformation(Promise promise) {
        PackageManager manager = getReactApplicationContext().getPackageManager();
        // This feature string denotes a back-facing camera, so a device with only a front camera
        // reports false.
        boolean hasCamera = manager.hasSystemFeature("android.hardware.camera");
        Log.d(TAG, MessageFormat.format(
                "The device {0} camera", hasCamera ? "has" : "does not have"
        ));

        WritableMap args = Arguments.createMap();
        args.putBoolean(PROMISE_CAMERA_INFORMATION_AVAILABLE, hasCamera);
        promise.resolve(args);
    }

    @ReactMethod
    public void getGooglePlayServicesInformation(Promise promise) {
        GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
        int result = instance.isGooglePlayServicesAvailable(getReactApplicationContext());
        Log.d(TAG, MessageFormat.format(
                "Google Play Services availability: {0}", result
        ));

        WritableMap args = Arguments.createMap();
        // Any status other than SUCCESS, such as an update being required or services being
        // disabled, is reported as false.
        args.putBoolean(PROMISE_GPLAY_SERVICES_AVAILABLE, result == ConnectionResult.SUCCESS);
        promise.resolve(args);
    }

    @ReactMethod
    public void getDeviceInformation(Promise promise) {
        WritableMap args = Arguments.createMap();
        // Resolves under the key serialNumber. The value is "unknown" when DeviceUtils cannot
        // supply one.
        args.putString(PROMISE_SERIAL_NUMBER, getSerialNumber());
        promise.resolve(args);
    }

    private String getSerialNumber() {
        // "unknown" is the fallback returned when DeviceUtils throws NotImplementedError. Any
        // other throwable is not caught here.
        String serialNumber = "unknown";

        try {
            serialNumber = DeviceUtils.getSerialNumber();
        } catch (NotImplementedError e) {
            Log.w(TAG, "getSerialNumber: Could not get the serial number", e);
        }

        return serialNumber;
    }

    @NonNull
    @Override
    public String getName() {
        return TAG;
    }
}
