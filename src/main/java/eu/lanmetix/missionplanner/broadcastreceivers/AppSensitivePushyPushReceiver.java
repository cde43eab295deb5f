package eu.lanmetix.missionplanner.broadcastreceivers;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import eu.lanmetix.missionplanner.MainApplication;

import me.pushy.sdk.react.receivers.PushReceiver;

public class AppSensitivePushyPushReceiver extends PushReceiver {
    private static final String TAG = "AppSensitivePushyPushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // If forwardInfo() returns false, the parent onReceive won't be called.
        if (forwardInfo())
            super.onReceive(context, intent);
    }

    /**
     * Returns true only when the React context is already up. Otherwise the push is not forwarded
     * at all, and a background restart is scheduled 5000 ms later.
     */
    private boolean forwardInfo()
    {
        // If React context is not initialized, the app is not running, so try to restart it after a delay
        if (!MainApplication.getInstance().isReactContextInitialized()) {
            Handler handler = new Handler(Looper.getMainLooper());

            // Checking again after the delay avoids restarting an app whose React context came up
            // during those 5 s.
            handler.postDelayed(() -> {
                if (!MainApplication.getInstance().isReactContextInitialized())
                {
                    Log.d(MainApplication.LIFE_CYCLE_TAG, "AppSensitivePushyPushReceiver: forwardInfo(), restarting app in background...");
                    MainApplication.getInstance().restartAppInBackground();
                }
            }, 5000);
            // The triggering push is dropped, and the restart does not replay it.
            return false;
        }

        return true;
    }
}
