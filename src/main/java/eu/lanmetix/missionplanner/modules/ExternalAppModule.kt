/*
 * Exposes one React Native method that opens a URL in whatever app handles ACTION_VIEW, started
 * from the application's current activity; when no app can handle it, the failure is only logged.
 */
package eu.lanmetix.missionplanner.modules

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import eu.lanmetix.missionplanner.MainApplication

class ExternalAppModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    companion object {
        const val TAG = "ExternalAppModule"
    }

    @ReactMethod
    fun openInBrowser(url: String, prefix: String) {
        // Prefix and URL are joined as plain strings, so any scheme or separator must already be
        // part of one of them.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(prefix + url))
        try {
            MainApplication.getInstance().currentActivity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.w(TAG, "No activity found for intent")
        }
    }

    override fun getName(): String {
        return TAG
    }
}
