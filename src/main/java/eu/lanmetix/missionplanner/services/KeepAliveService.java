/*
 * A foreground service that shows an ongoing notification and, while it lives, listens for screen
 * on and off broadcasts through ScreenStatusReceiver. onCreate registers the receiver and
 * onDestroy unregisters the same instance, so the two must stay paired. onStartCommand builds the
 * notification, whose tap opens MainActivity, and calls startForeground on each start. The service
 * is started only, never bound.
 */
package eu.lanmetix.missionplanner.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import eu.lanmetix.missionplanner.MainActivity;
import eu.lanmetix.missionplanner.MainApplication;
import eu.lanmetix.missionplanner.R;
import eu.lanmetix.missionplanner.broadcastreceivers.ScreenStatusReceiver;
import eu.lanmetix.missionplanner.modules.notification.NotificationModule;

public class KeepAliveService extends Service {
    private static final String TAG = "KeepAliveService";

    /**
     * One receiver per service object. The same instance has to be passed to unregisterReceiver in
     * onDestroy.
     */
    private ScreenStatusReceiver mScreenStatusReceiver = new ScreenStatusReceiver();

    @Override
    public void onCreate() {
        Log.d(MainApplication.LIFE_CYCLE_TAG, "KeepAliveService: onCreate()");
        super.onCreate();
        IntentFilter intentFilter = new IntentFilter();
        // Screen on and off broadcasts are delivered only to receivers registered at runtime,
        // which is why the receiver is registered here and not in the manifest.
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        registerReceiver(mScreenStatusReceiver, intentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(MainApplication.LIFE_CYCLE_TAG, "KeepAliveService: onStartCommand()");
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent;

        // FLAG_IMMUTABLE exists only from API 23, so older versions pass no flags.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this,
                    0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this,
                    0, notificationIntent, 0);
        }

        // setOngoing keeps the notification from being swiped away. Each start command posts it
        // again under the same ID, and setOnlyAlertOnce stops those updates from alerting again.
        Notification notification =
                new NotificationCompat.Builder(this, NotificationModule.KEEP_ALIVE_SERVICE_CHANNEL_ID)
                        .setOngoing(true)
                        .setContentTitle((MainApplication.getInstance().getString(R.string.app_name)))
                        .setContentText("")
                        .setOnlyAlertOnce(true)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentIntent(pendingIntent)
                        .build();

        // Start the service in the foreground
        startForeground(NotificationModule.NOTIFICATION_ID_KEEP_ALIVE_SERVICE, notification);

        // If the system kills the process, the service is not recreated until something starts it
        // again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(MainApplication.LIFE_CYCLE_TAG, "KeepAliveService: onDestroy()");
        super.onDestroy();
        // Undoes the registration made in onCreate. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(mScreenStatusReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service runs only when started.
        return null;
    }
}
