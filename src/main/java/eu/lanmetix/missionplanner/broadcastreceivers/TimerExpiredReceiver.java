/*
 * Handles a mission timer alarm by asking the timer module to notify the user about that mission.
 * It then restarts the app in the background when the React context is not yet up.
 */
package eu.lanmetix.missionplanner.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import eu.lanmetix.missionplanner.MainApplication;
import eu.lanmetix.missionplanner.intents.Intents;

public class TimerExpiredReceiver extends BroadcastReceiver {
    public static final String TAG = "TimerExpiredReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        // This is null when the intent lacks the extra, and the value is passed to the timer
        // module unchecked.
        String missionId = intent.getStringExtra(Intents.EXTRA_TIMER_MISSION);
        Log.d(TAG, "Received intent: " + missionId);

        // Notify the user about the mission whose timer expired
        if (MainApplication.getInstance().getTimerModule() != null)
            MainApplication.getInstance().getTimerModule().notifyUserForSpecificMission(missionId);

        // Restart the app in background if it is not running
        if (!MainApplication.getInstance().isReactContextInitialized())
        {
            // The notification step above runs first, so it is tried even while the app is down,
            // as long as the timer module exists.
            Log.w(MainApplication.LIFE_CYCLE_TAG, "TimerExpiredReceiver: App is not running while timer got triggered, restarting app in background...");
            MainApplication.getInstance().restartAppInBackground();
        }
    }
}
