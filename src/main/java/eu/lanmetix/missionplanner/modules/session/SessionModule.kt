/*
 * Exposes the app-wide kossoLibClient to React Native JavaScript as a native module. The query
 * methods read a result from the client, copy it into a WritableMap under the PROMISE_* keys and
 * resolve the promise. They never reject, so callers must inspect the map to tell success from
 * failure. saveCredentials and logout forward to the client and return nothing to JavaScript.
 * Native code pushes the force-logout event to JavaScript through sendEvent, which uses the device
 * event emitter.
 */
package eu.lanmetix.missionplanner.modules.session

import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import eu.lanmetix.coreapp.core.usecase.getData
import eu.lanmetix.coreapp.core.usecase.succeeded
import eu.lanmetix.kossolib.api.model.KossoCredentials
import eu.lanmetix.missionplanner.MainApplication
import eu.lanmetix.missionplanner.intents.Intents
import kotlin.jvm.JvmStatic

class SessionModule(mContext: ReactApplicationContext) : ReactContextBaseJavaModule(mContext) {

    /**
     * These strings are the property names JavaScript sees in the resolved maps, so changing one
     * changes what the JavaScript side must read.
     */
    companion object {
        const val PROMISE_KOSSO_AVAILABLE = "isKossoAvailable"
        const val PROMISE_KOSSO_CUSTOMER = "kossoCustomer"
        const val PROMISE_KOSSO_USERNAME = "kossoUsername"
        const val PROMISE_KOSSO_PASSWORD = "kossoPassword"
        const val PROMISE_KOSSO_IS_DRIVER = "kossoIsDriver"
        const val PROMISE_KOSSO_FAILURE = "kossoFailure"
        const val PROMISE_KOSSO_ARE_OTHER_APPS = "areOtherAppsLoggedIn"

        private const val TAG = "SessionModule"

        /**
         * Emits eventName with params to JavaScript listeners through RCTDeviceEventEmitter;
         * JvmStatic lets Java callers use it as a static method.
         */
        @JvmStatic
        fun sendEvent(
            reactContext: ReactContext,
            eventName: String,
            params: WritableMap
        ) {
            reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit(eventName, params)
        }
    }

    @ReactMethod
    fun getKossoAvailable(promise: Promise) {
        val map = Arguments.createMap()
        // A result without data counts as unavailable, so the resolved map always carries a
        // boolean under PROMISE_KOSSO_AVAILABLE.
        val isKossoAvailable =
            MainApplication.getInstance().kossoLibClient.isKossoAvailable().getData() ?: false

        Log.d(TAG, "Kosso is available: $isKossoAvailable")

        map.putBoolean(PROMISE_KOSSO_AVAILABLE, isKossoAvailable)

        promise.resolve(map)
    }

    @ReactMethod
    fun getCredentials(promise: Promise) {
        Log.d(TAG, "Returning credentials from kosso lib...")
        val map = Arguments.createMap()
        val credentials = MainApplication.getInstance().kossoLibClient.getCredentials()

        // On failure only PROMISE_KOSSO_FAILURE is set, so the credential keys are absent from the
        // map rather than null.
        if (credentials.succeeded) {
            val receivedCredentials: KossoCredentials? = credentials.getData()
            // Null data or null fields are stored as null strings, while isDriver falls back to
            // false so that key is always a boolean.
            map.putString(PROMISE_KOSSO_CUSTOMER, receivedCredentials?.customer)
            map.putString(PROMISE_KOSSO_USERNAME, receivedCredentials?.user)
            map.putString(PROMISE_KOSSO_PASSWORD, receivedCredentials?.password)
            map.putBoolean(PROMISE_KOSSO_IS_DRIVER, receivedCredentials?.isDriver ?: false)
            Log.d(TAG, "Returning credentials from kosso lib...: ${receivedCredentials?.isDriver}")
        } else {
            map.putBoolean(PROMISE_KOSSO_FAILURE, true)
        }

        promise.resolve(map)
    }

    @ReactMethod
    fun saveCredentials(customer: String?, user: String?, password: String?, manualLogin: Boolean, isDriver: Boolean?) {
        Log.d(TAG, "Saving credentials in kosso lib...")
        val credentials = KossoCredentials(customer, user, password, isDriver)
        MainApplication.getInstance().kossoLibClient.saveCredentials(credentials, manualLogin)
    }

    @ReactMethod
    fun logout(force: Boolean) {
        Log.d(TAG, "Logging out...")
        MainApplication.getInstance().kossoLibClient.logout(force)
    }

    @ReactMethod
    fun getAreOtherAppsLoggedIn(promise: Promise) {
        val map = Arguments.createMap()
        // As with availability, a result without data resolves as false.
        val areOtherAppsLoggedIn =
            MainApplication.getInstance().kossoLibClient.areOtherAppsLoggedIn().getData() ?: false

        Log.d(TAG, "Returning are other apps: $areOtherAppsLoggedIn")

        map.putBoolean(PROMISE_KOSSO_ARE_OTHER_APPS, areOtherAppsLoggedIn)

        promise.resolve(map)
    }

    /**
     * JavaScript looks the module up under this value, which is the TAG "SessionModule".
     */
    override fun getName(): String {
        return TAG
    }

    /**
     * Not a ReactMethod, so it is called from native code; it emits EVENT_FORCE_LOGOUT with an
     * empty map.
     */
    fun onForceLogoutEvent() {
        val argMap = Arguments.createMap()
        sendEvent(reactApplicationContext, Intents.EVENT_FORCE_LOGOUT, argMap)
    }
}
