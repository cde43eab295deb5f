package eu.lanmetix.missionplanner.modules

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class LocationProviderChangedReceiver(private val callbacks: LocationCallbacks) : BroadcastReceiver() {

    companion object {
        private const val TAG = "LocationProvideReceiver"
    }

    /**
     * A callback fires only when the current setting differs from the state last known by the
     * callbacks. Broadcasts that bring no change do nothing.
     */
    override fun onReceive(context: Context, intent: Intent) {
        // Whether location is currently enabled in the device settings
        val locationSettingHasEnabledGPS: Boolean = LocationModule.hasLocationSettingEnabled(context)

        // The location state as last known by the callbacks
        val wasLocationSettingEnabled: Boolean = callbacks.isLocationEnabled()

        // At least one location provider has been powered on
        val hasAtLeastOneLocationProviderBeenPoweredOn = !wasLocationSettingEnabled && locationSettingHasEnabledGPS

        // All location providers have been powered off
        val hasNoLocationProviderBeenPoweredOn = callbacks.isLocationEnabled() && !locationSettingHasEnabledGPS

        if (hasAtLeastOneLocationProviderBeenPoweredOn) {
            Log.d(TAG, "At least one location provider has become enabled.")
            callbacks.onLocationEnabled()
        } else if (hasNoLocationProviderBeenPoweredOn) {
            Log.d(TAG, "All location providers have become disabled.")
            callbacks.onLocationDisabled()
        }
    }

    /**
     * An interface to be notified about the result of location settings.
     */
    interface LocationCallbacks {
        /**
         * Called by the receiver on an off-to-on transition of the location setting.
         */
        fun onLocationEnabled()
        fun onLocationDisabled()
        /**
         * The receiver compares against this value, so it should reflect the state after the last
         * callback.
         */
        fun isLocationEnabled(): Boolean
    }
}
