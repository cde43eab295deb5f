/*
 * Handles taps on and dismissals of the per-mission timer notification, and keeps bringing that
 * notification back. Each broadcast carries a mission id, which is used to look up the mission's
 * timer among those kept in shared preferences. A tap opens the app. A dismissal sets an alarm
 * that sends this receiver a relaunch broadcast 30 seconds later, and the relaunch posts the
 * notification again unless the app can show a dialog itself. The cycle ends once the mission's
 * timer is no longer stored.
 */
package eu.lanmetix.missionplanner.broadcastreceivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import eu.lanmetix.missionplanner.MainApplication;
import eu.lanmetix.missionplanner.intents.Intents;
import eu.lanmetix.missionplanner.model.Timer;
import eu.lanmetix.missionplanner.modules.NotificationModule;
import eu.lanmetix.missionplanner.utils.SharedPreferencesManager;

import java.util.HashMap;

public class MissionTimerNotificationReceiver extends BroadcastReceiver {

    private static final String TAG = "MissionTimerNotificationReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        String mission = intent.getStringExtra(Intents.EXTRA_TIMER_MISSION);

        Log.d(TAG, "Received broadcast for timer notification for mission " + mission + ", got action: " + intent.getAction());

        // When no timer map is stored, or it has no entry for this mission, the broadcast ends
        // with only an error log. This also ends any swipe and relaunch cycle.
        Timer timer = getTimerForMission(mission);

        if (timer != null) {
            switch (intent.getAction()) {
                case Intents.ACTION_TIMER_NOTIFICATION_OPEN:
                    onOpen();
                    break;
                case Intents.ACTION_TIMER_NOTIFICATION_SWIPE:
                    onSwipe(timer);
                    break;
                // This is the action string that onSwipe sets, so the two literals must match
                // exactly.
                case "eu.lanmetix.missionplanner.ACTION_TIMER_NOTIFICATION_RELAUNCH":
                    onRelaunch(context, timer);
                    break;
                default:
                    Log.e(TAG, "None supported action: " + intent.getAction());
                    break;
            }
        } else {
            Log.e(TAG, "Could not find timer inside the preferences??");
        }
    }

    private void onOpen() {
        Log.d(TAG, "Clicked on the notification, trying to open the pending task");
        // Without a live React context, JS cannot receive the click, so the app is restarted and
        // the click is not forwarded.
        if (!NotificationModule.forwardInfo()) {
            Log.w(MainApplication.LIFE_CYCLE_TAG, TAG + ": onOpen, restarting app in foreground...");
            MainApplication.getInstance().restartAppInForeground();
            return;
        }
        NotificationModule.openApplicationForNotificationId(NotificationModule.NOTIFICATION_ID_TIMER);
    }

    private void onSwipe(Timer timer) {
        Log.d(TAG, "Swiped away the notification, restarting soon");
        Intent intent = new Intent(MainApplication.getInstance(), MissionTimerNotificationReceiver.class);
        intent.putExtra(Intents.EXTRA_TIMER_MISSION, timer.getMission());
        intent.setAction("eu.lanmetix.missionplanner.ACTION_TIMER_NOTIFICATION_RELAUNCH");
        // The request code is the mission id parsed as an int, so the id must be numeric or
        // parseInt throws. A later swipe for the same mission gets this same PendingIntent, and
        // setting an alarm for it replaces the earlier alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MainApplication.getInstance(), Integer.parseInt(timer.getMission()), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) MainApplication.getInstance().getSystemService(Context.ALARM_SERVICE);

        // The alarm is exact and allowed while idle where the platform supports it, so it fires
        // about 30000 ms (30 s) later even in Doze. Older releases fall back to setExact, then to
        // the inexact set.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 30000, pendingIntent);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 30000, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 30000, pendingIntent);
        }
    }

    private void onRelaunch(Context context, Timer timer) {
        // If the timer module can alert the user with a dialog, the notification is not posted
        // again, which also ends the cycle.
        if (MainApplication.getInstance().getTimerModule() != null && MainApplication.getInstance().getTimerModule().canNotifyUserWithDialog()) {
            Log.i(TAG, "No need launching timer notification due to app in foreground!");
            return;
        }

        Log.d(TAG, "Relaunching notification timer for mission " + timer.getMission());

        NotificationModule.launchTimerNotification(context, timer);
    }

    private Timer getTimerForMission(String missionId) {
        HashMap<String, Timer> timers = SharedPreferencesManager.getTimersAsHashMap();
        return timers != null ? timers.get(missionId) : null;
    }
}
