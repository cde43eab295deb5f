/*
 * Handles the intents of a mission timer notification. It reads the mission name from the intent,
 * looks up that mission's Timer in shared preferences and dispatches on the intent action. Opening
 * the notification hands off to the React Native side through NotificationUtil, or restarts the
 * app when no React context exists. Swiping it away cancels the pending timer and schedules it
 * again 30 seconds later. Intents whose mission has no stored timer are dropped before the action
 * is read.
 */
package eu.lanmetix.missionplanner.modules.notification

import android.content.Intent
import android.util.Log
import eu.lanmetix.missionplanner.MainApplication
import eu.lanmetix.missionplanner.intents.Intents
import eu.lanmetix.missionplanner.model.Timer
import eu.lanmetix.missionplanner.utils.SharedPreferencesManager

class DefaultMissionTimerNotificationReceiver :
    MissionTimerNotificationReceiver {

    companion object {
        const val TAG = "DefMissionTimerNotRec"
    }

    override fun onMissionTimerNotificationReceive(intent: Intent) {
        val mission = intent.getStringExtra(Intents.EXTRA_TIMER_MISSION)
        Log.d(TAG, "Received intent for timer notification for mission $mission, got action: ${intent.action}")
        // A missing mission extra is passed on as null; the lookup returns null when no timer map
        // is stored or the key is absent.
        val timer = getTimerForMission(mission)
        if (timer == null) {
            Log.e(TAG, "Could not find timer inside the preferences??")
            return
        }
        when (intent.action) {
            Intents.ACTION_TIMER_NOTIFICATION_OPEN -> {
                onOpen()
            }
            Intents.ACTION_TIMER_NOTIFICATION_SWIPE -> {
                onSwipe(timer)
            }
            else -> {
                Log.e(TAG, "None supported action: ${intent.action}")
            }
        }
    }

    private fun onOpen() {
        Log.d(TAG, "Clicked on the notification, trying to open the pending task")
        // forwardInfo is false when React Native has no current context; the app is then restarted
        // in the foreground instead of the timer notification id being sent to a headless task.
        if (!NotificationUtil.forwardInfo()) {
            Log.w(
                MainApplication.LIFE_CYCLE_TAG, "${TAG}: onOpen, restarting app in foreground..."
            )
            MainApplication.getInstance().restartAppInForeground()
        } else {
            NotificationUtil.openApplicationForNotificationId(NotificationModule.NOTIFICATION_ID_TIMER)
        }
    }

    private fun onSwipe(timer: Timer) {
        Log.d(TAG, "Swiped away the notification, restarting soon")
        // The pending timer intent is cancelled before a new one is scheduled for 30 000 ms after
        // the current time.
        MainApplication.getInstance().timerModule.cancelPendingTimerIntentForMission(timer.mission)
        MainApplication.getInstance().timerModule
            .scheduleTimerForMission(timer.mission, System.currentTimeMillis() + 30 * 1000) // 30 seconds
    }

    private fun onRelaunch(timer: Timer) {
        // Skips the notification when the timer module reports that it can notify the user with a
        // dialog; otherwise the timer notification is posted again.
        if (MainApplication.getInstance().timerModule != null
            && MainApplication.getInstance().timerModule.canNotifyUserWithDialog()
        ) {
            Log.i(
                TAG,
                "No need launching timer notification due to app in foreground!"
            )
        } else {
            Log.d(TAG, "Relaunching notification timer for mission ${timer.mission}")
            NotificationModule.launchTimerNotification(MainApplication.getInstance(), timer)
        }
    }

    private fun getTimerForMission(mission: String?): Timer? {
        val timers = SharedPreferencesManager.getTimersAsHashMap()
        val timer = timers?.get(mission)
        return timer
    }
}
