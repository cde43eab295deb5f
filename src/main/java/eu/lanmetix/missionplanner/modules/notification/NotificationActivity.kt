/*
 * A short-lived activity with a transparent splash layout, opened by notification intents.
 * onCreate routes the intent and finishes the activity in the same call. A notification swipe
 * starts the headless JS swipe task. An intent that carries a timer mission goes to the receiver
 * supplied by delegation to DefaultMissionTimerNotificationReceiver. A hidden restart flag in the
 * intent is saved to shared preferences, and the lifecycle overrides only log.
 */
package eu.lanmetix.missionplanner.modules.notification

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.facebook.react.HeadlessJsTaskService
import eu.lanmetix.missionplanner.MainApplication
import eu.lanmetix.missionplanner.R
import eu.lanmetix.missionplanner.headlessjs.NotificationTasks
import eu.lanmetix.missionplanner.intents.Intents
import eu.lanmetix.missionplanner.utils.SharedPreferencesManager

class NotificationActivity :
    AppCompatActivity(),
    MissionTimerNotificationReceiver by DefaultMissionTimerNotificationReceiver() {

    companion object {
        const val TAG = "NotificationActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_transparent)

        intent?.let {
            Log.d(TAG, "onCreate")
            // The swipe path needs both the notification and swipe flags; the timer branch is
            // tried only when that fails, so one intent triggers at most one handler.
            if (it.getBooleanExtra(NotificationModule.NOTIFICATION_EXTRA, false) && it.getBooleanExtra(NotificationModule.SWIPE_EXTRA, false)) {
                onNewMissionNotificationSwipeReceive(it)
            } else if (it.getStringExtra(Intents.EXTRA_TIMER_MISSION) != null) {
                onMissionTimerNotificationReceive(it)
            }

            // Checked apart from the branches above, so the flag is saved for either kind of
            // intent.
            if (it.getBooleanExtra(NotificationModule.HIDDEN_RESTART_EXTRA, false)) {
                SharedPreferencesManager.setIsRunningHiddenRestart(true)
            }

        }
        // finish runs whether or not anything was handled, so the activity does not stay open.
        finish()
    }

    private fun onNewMissionNotificationSwipeReceive(intent: Intent) {
        // Without a current React context the swipe is dropped and no task is started.
        if (!NotificationUtil.forwardInfo()) {
            Log.d(TAG, "React Native context not alive. Notification NOT dismissed…")
            return
        }
        Log.d(TAG, "Notification dismissed…")

        val reactContext = MainApplication.getInstance()
        val serviceIntent = Intent(reactContext, NotificationTasks.NotificationSwipedTask::class.java)

        // Forwards the notification id, or -1 when the intent has none.
        serviceIntent.putExtra(NotificationModule.ID_EXTRA, intent.getIntExtra(NotificationModule.ID_EXTRA, -1))

        reactContext.startService(serviceIntent)
        // The wake lock is taken right after the service starts so the device stays awake while
        // the headless task runs.
        HeadlessJsTaskService.acquireWakeLockNow(reactContext)
    }

    override fun onResume() {
        Log.d(TAG, "onResume()")
        super.onResume()
    }

    override fun onPause() {
        Log.d(TAG, "onPause()")
        super.onPause()
    }

    override fun onStop() {
        Log.d(TAG, "onStop()")
        super.onStop()
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy()")
        super.onDestroy()
    }
}
