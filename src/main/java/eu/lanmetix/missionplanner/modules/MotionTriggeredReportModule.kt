package eu.lanmetix.missionplanner.modules

import android.content.IntentFilter
import android.location.LocationManager
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import eu.lanmetix.missionplanner.MainApplication
import eu.lanmetix.missionplanner.intents.Intents
import eu.lanmetix.missionplanner.location.source.AndroidLocationProvider
import eu.lanmetix.missionplanner.model.TriggerEvents
import eu.lanmetix.missionplanner.permissions.PermissionsValidator
import eu.lanmetix.missionplanner.utils.MotionEventsProcessor

class MotionTriggeredReportModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext),
  MotionEventsProcessor.MotionEventListener, LocationProviderChangedReceiver.LocationCallbacks {

  private var mIsEnabled = false

  private var mTriggerEvents = TriggerEvents()

  private val mLocationProviderChangedReceiver = LocationProviderChangedReceiver(this)

  private val mLocationProvider = AndroidLocationProvider(MainApplication.getInstance())

  override fun getName(): String = TAG

  private var mIsLocationEnabled = LocationModule.hasLocationSettingEnabled(reactContext)

  /**
   * The processor keeps the TriggerEvents it was built with. Assigning mTriggerEvents later does
   * not reach it, so every path that changes triggers sets the processor's mTriggerEvents as well.
   */
  private val mMotionEventsProcessor = MotionEventsProcessor(mTriggerEvents)

  /**
   * Updates the trigger events from the JSON representation and starts detecting motion events
   */
  @ReactMethod
  fun startMotionEventsDetectionInternal(triggerEventsJsonObject: String?) {
    // If the JSON is null or fails to parse, the previous trigger events are kept and detection is
    // still attempted.
    parseTriggerEvents(triggerEventsJsonObject)?.let {  
      mTriggerEvents = it
    }
    startMotionEventsDetectionInternal()
  }

  /**
   * Parse the trigger events from the JSON representation.
   * @return the trigger events or null if there was an error parsing the JSON
   */
  private fun parseTriggerEvents(jsonObject: String?) : TriggerEvents? {
    Log.d(TAG, "TriggerEvents: " + jsonObject)
    // Only JsonSyntaxException is caught. A null string returns null without reaching Gson.
    jsonObject ?: return null
    try
    {
      val gson = Gson()
      return gson.fromJson(jsonObject, TriggerEvents::class.java)
    }
    catch (ex: JsonSyntaxException)
    {
      Log.d(TAG, "Error parsing trigger events JSON: " + ex.message)
      return null
    }
}

  private fun startMotionEventsDetectionInternal() {
    // The order matters. The enabled flag is checked first. An active listener only gets its
    // triggers refreshed, so location updates are never started twice. Permission and the location
    // setting are checked only before a new start.
    if (!mIsEnabled) {
      Log.d(TAG,
        "The motion triggered report module is disabled due to the fact that the user is not logged in.\nIt will not start detecting motion events for now.")
      return
    }
    if (mLocationProvider.isListeningToLocationUpdates()) {
      // motion events are detected as part of the location processing
      // just update the trigger events and keep listening
      mMotionEventsProcessor.mTriggerEvents = mTriggerEvents;
      return
    }
    if (!PermissionsValidator.isLocationPermissionGranted(reactApplicationContext)) {
      Log.d(TAG,
        "The location permission has not been granted.\nThe module will not start listening to position updates for now.")
      return
    }
    if (!mIsLocationEnabled) {
      Log.d(TAG,
        "The location setting is not enabled. The module will not start listening to position updates for now.")
      return
    }

    Log.d(TAG, "Start listening to location updates")
    mMotionEventsProcessor.mTriggerEvents = mTriggerEvents
    mLocationProvider.startLocationUpdates(
      { mMotionEventsProcessor.processLocation(it, this) },
      60000,
      0f
    )
  }

  override fun onDrivingEvent() {
    // A new driving event cancels any pending driving-stop alarm, so an earlier stop timer cannot
    // fire during the new drive.
    MotionTriggeredReportTimerModule.cancelTimer()
    sendEvent(reactApplicationContext, Intents.EVENT_DRIVING, Arguments.createMap())
  }

  override fun onDrivingStopEvent() {
    sendEvent(reactApplicationContext, Intents.EVENT_DRIVING_STOP, Arguments.createMap())
  }

  /**
   * Stops listening to location updates
   */
  @ReactMethod
  fun stopLocationUpdates() {
    Log.d(TAG, "Stopping to listen to location updates")
    mLocationProvider.stopLocationUpdates()
  }

  override fun onLocationEnabled() {
    mIsLocationEnabled = true;
    // This goes through the same checks, so it does not start updates while the module is disabled
    // or permission is missing.
    startMotionEventsDetectionInternal()
  }

  override fun onLocationDisabled() {
    mIsLocationEnabled = false
    stopLocationUpdates();
  }

  override fun isLocationEnabled(): Boolean {
    return mIsLocationEnabled
  }

  @ReactMethod
  fun setEnabled(enabled: Boolean, triggerEventsJsonObject: String?) {
    // When the state is unchanged, only the triggers are updated, in mTriggerEvents too so a
    // restart keeps them. Returning here keeps the receiver from being registered twice or
    // unregistered when not registered.
    if (mIsEnabled == enabled) {
      parseTriggerEvents(triggerEventsJsonObject)?.let {  
        mTriggerEvents = it
        mMotionEventsProcessor.mTriggerEvents = it
      }
      return
    }

    mIsEnabled = enabled
    if (enabled)
    {
      // With null JSON the module is marked enabled and the receiver registered, but detection does
      // not start.
      Log.d(TAG, "Motion Triggered Report module has become enabled.")
      triggerEventsJsonObject?.let { startMotionEventsDetectionInternal(it) }
      Log.d(TAG, "Start listening to changes in location providers enabled/disabled state")
      // The receiver is registered only on the switch to enabled and unregistered only on the
      // switch to disabled.
      reactApplicationContext.registerReceiver(
        mLocationProviderChangedReceiver,
        IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
      );
      return
    }

    Log.d(TAG, "Motion Triggered Report module has become disabled.")
    stopLocationUpdates()
    Log.d(TAG, "Stop listening to changes in location providers enabled/disabled state")
    reactApplicationContext.unregisterReceiver(mLocationProviderChangedReceiver)
  }

  
  companion object {
    const val TAG = "MotionTriggeredReportModule"

    @JvmStatic
    fun sendEvent(reactContext: ReactContext,
                  eventName: String,
                  params: WritableMap?) {
      reactContext
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        .emit(eventName, params)
    }
  }

}
