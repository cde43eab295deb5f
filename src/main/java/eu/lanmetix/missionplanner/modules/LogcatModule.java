/*
 * Lets JavaScript write to the Android log: each of v, d, i, w and e forwards a tag and message to
 * the matching android.util.Log level and drops the call when the message is null.
 */
package eu.lanmetix.missionplanner.modules;

import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

@SuppressWarnings("unused") // accessed from React Native
public class LogcatModule extends ReactContextBaseJavaModule {

    ReactApplicationContext mContext;

    public LogcatModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @ReactMethod
    public void v(String tag, String message) {
        // A null message returns before reaching Log, so nothing is logged and the JavaScript
        // caller sees no error; the other four methods do the same.
        if (message == null) {
            return;
        }
        Log.v(tag, message);
    }

    @ReactMethod
    public void d(String tag, String message) {
        if (message == null) {
            return;
        }
        Log.d(tag, message);
    }

    @ReactMethod
    public void i(String tag, String message) {
        if (message == null) {
            return;
        }
        Log.i(tag, message);
    }

    @ReactMethod
    public void w(String tag, String message) {
        if (message == null) {
            return;
        }
        Log.w(tag, message);
    }

    @ReactMethod
    public void e(String tag, String message) {
        if (message == null) {
            return;
        }
        Log.e(tag, message);
    }

    @Override
    public String getName() {
        return "LogcatModule";
    }
}
