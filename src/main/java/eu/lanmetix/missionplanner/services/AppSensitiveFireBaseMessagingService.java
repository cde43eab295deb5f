package eu.lanmetix.missionplanner.services;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import eu.lanmetix.missionplanner.MainApplication;

/**
 * Wrapper class over FirebaseMessagingService that only forwards tokens and messages once the
 * React context is initialized. Otherwise the event is dropped and, if the context is still not
 * initialized after a delay, the app is restarted in the background.
 */
public class AppSensitiveFireBaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "AppSensitiveFireBaseMessagingService";

    @Override
    public void onNewToken(String s) {
        if(forwardInfo()){
            super.onNewToken(s);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if(forwardInfo()){
            super.onMessageReceived(remoteMessage);
        }
    }

    /**
     * If the React context is not ready, the event is dropped, not queued. Each dropped event
     * posts its own check 5 seconds later. That check restarts the app in the background only if
     * the context is still not initialized.
     */
    private boolean forwardInfo(){
        if(MainApplication.getInstance().isReactContextInitialized()){
            return true;
        }

        // Posting to the main looper runs the delayed check on the main thread, whatever thread
        // delivered the event.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!MainApplication.getInstance().isReactContextInitialized()){
                Log.d(MainApplication.LIFE_CYCLE_TAG, "AppSensitiveFireBaseMessagingService: forwardInfo(), restarting app in background...");
                MainApplication.getInstance().restartAppInBackground();
            }
        }, 5000);
        return false;
    }
}
