package me.pushy.sdk.react.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Stand-in for pushy-react-native's push receiver (see PushyPackage): hands the push's data to
 * JS as a "Notification" event while React runs.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ReactContext reactContext = ((ReactApplication) context.getApplicationContext())
                .getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        if (reactContext != null && intent.getExtras() != null) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("Notification", Arguments.fromBundle(intent.getExtras()));
        }
    }
}
