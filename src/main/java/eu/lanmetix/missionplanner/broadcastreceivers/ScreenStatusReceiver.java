package eu.lanmetix.missionplanner.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import eu.lanmetix.missionplanner.MainApplication;
import eu.lanmetix.missionplanner.utils.SharedPreferencesManager;

/**
 * Only SCREEN_ON resumes syncing; SCREEN_OFF just records the state and leaves scheduled work
 * alone.
 */
public class ScreenStatusReceiver extends BroadcastReceiver {
    private static final String TAG = "ScreenStatusReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Check if the intent action is for the screen being turned on
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            // Handle the screen on event
            Log.d(MainApplication.LIFE_CYCLE_TAG, "ScreenStatusReceiver: onReceive(): SCREEN ON");
            // The flag is stored before the scheduler is asked to continue syncing.
            SharedPreferencesManager.setScreenOn(true);
            MainApplication.getInstance().getWorkScheduler().continueSyncAfterKeepAliveSuccess();
        }
        // Check if the intent action is for the screen being turned off
        else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
        {
            // Handle the screen off event
            Log.d(MainApplication.LIFE_CYCLE_TAG, "ScreenStatusReceiver: onReceive(): SCREEN OFF");
            SharedPreferencesManager.setScreenOn(false);
        }
    }
}
