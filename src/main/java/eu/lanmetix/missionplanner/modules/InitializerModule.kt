/*
 * Gives React Native two methods that schedule or cancel the application's janitor by passing each
 * call straight to the instance held by MainApplication; getName returns TAG, the name JavaScript
 * uses to reach the module.
 */
package eu.lanmetix.missionplanner.modules

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import eu.lanmetix.missionplanner.MainApplication

class InitializerModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    companion object {
        const val TAG = "InitializerModule"
    }

    /**
     * Schedule the Janitor.
     */
    @ReactMethod
    fun initJanitor() {
        MainApplication.getInstance().janitor.scheduleJanitor()
    }

    /**
     * Cancel the Janitor.
     */
    @ReactMethod
    fun cancelJanitor() {
        MainApplication.getInstance().janitor.cancelJanitor()
    }

    override fun getName(): String {
        return TAG
    }
}
