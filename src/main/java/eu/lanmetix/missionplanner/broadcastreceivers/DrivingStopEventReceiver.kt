/*
 * Forwards a broadcast to the React Native side as a driving-stop event with an empty map as
 * payload. The intent's action is only logged, so every intent delivered to this receiver produces
 * the same event.
 */
package eu.lanmetix.missionplanner.broadcastreceivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.facebook.react.bridge.Arguments
import eu.lanmetix.missionplanner.MainApplication
import eu.lanmetix.missionplanner.intents.Intents
import eu.lanmetix.missionplanner.modules.MotionTriggeredReportModule

class DrivingStopEventReceiver : BroadcastReceiver() {
    companion object {
        const val TAG = "DrivingStopEventReceiver"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d(TAG, "Received intent: ${intent?.action}")

        // The React context comes from the application, not from the Context passed to onReceive,
        // because sendEvent needs the React bridge context.
        val reactContext = MainApplication.getReactContext()

        MotionTriggeredReportModule.sendEvent(reactContext, Intents.EVENT_DRIVING_STOP, Arguments.createMap())
    }
}
