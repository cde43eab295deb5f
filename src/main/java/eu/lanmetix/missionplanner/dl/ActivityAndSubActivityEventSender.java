package eu.lanmetix.missionplanner.dl;

import android.util.Log;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import eu.lanmetix.missionplanner.MainApplication;

public class ActivityAndSubActivityEventSender {
    private static final String TAG = "ActivityAndSubActivityEventSender";

    /**
     * The name of the event.
     */
    private static final String EVENT_ACTIVITY_SUBACTIVITY_UPDATE = "activitySubActivityUpdate";

    /**
     * Sends the event to update the activity and subactivity.
     *
     * @param data The data to send.
     */
    public void sendActivityAndSubActivityEvent(WritableMap data) {
        // Events are dropped silently when the React context is not ready or there is no data.
        // Nothing is queued for later delivery.
        if (!MainApplication.getInstance().isReactContextInitialized() || data == null) {
            return;
        }
        Log.d(TAG, String.format("Sending DL Event %s with args: ", EVENT_ACTIVITY_SUBACTIVITY_UPDATE) + data.toString());
        // JavaScript listeners subscribe by this exact event name, so renaming the constant stops
        // delivery to them.
        MainApplication.getReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(EVENT_ACTIVITY_SUBACTIVITY_UPDATE, data);
    }

}
