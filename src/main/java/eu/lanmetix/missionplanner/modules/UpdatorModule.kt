/*
 * React Native bridge module that gives JavaScript two beta-update actions. downloadBeta passes
 * the application context to BetaUpdateManager to download and install the beta. checkBetaVersion
 * runs the version check on a GlobalScope coroutine and resolves the promise with a map whose
 * "betaVersion" key holds the result. A failed check is logged and resolves with a null version;
 * the promise is never rejected.
 */
package eu.lanmetix.missionplanner.modules

import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import eu.lanmetix.missionplanner.MainApplication
import eu.lanmetix.updatorlib.api.BetaUpdateManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class UpdatorModule(reactContext: ReactApplicationContext): ReactContextBaseJavaModule(reactContext) {
    companion object {
        const val TAG = "UpdatorModule"
    }

    var betaUpdateManager: BetaUpdateManager = BetaUpdateManager()

    @ReactMethod
    fun downloadBeta() {
        Log.i(TAG, "downloadBeta")
        betaUpdateManager.downloadAndInstallBetaVersion(MainApplication.getInstance().applicationContext)
    }

    @ReactMethod
    fun checkBetaVersion(promise: Promise) {
        GlobalScope.launch {
            val response = Arguments.createMap()
            response.putString("betaVersion", checkVersion())
            promise.resolve(response)
        }
    }

    /**
     * The async block is awaited at once, so this yields the manager's answer, or null when any
     * Exception is thrown.
     */
    private suspend fun checkVersion() = GlobalScope.async {
        try {
            betaUpdateManager.checkBetaVersion(MainApplication.getInstance().applicationContext)
        } catch (e: Exception) {
            Log.w(TAG, "Error checking version: $e")
            null
        }
    }.await()

    /**
     * JavaScript looks up the module under this returned name.
     */
    override fun getName(): String {
        return TAG
    }
}
