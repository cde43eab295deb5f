/*
 * Routes notification click and swipe intents to React Native headless JS tasks. Each path first
 * checks through forwardInfo that React Native has a current context. A click without one restarts
 * the app in the foreground, while a swipe without one is dropped. When the context exists, a
 * service intent carrying the notification id is started and a wake lock is taken for the task.
 */
package eu.lanmetix.missionplanner.modules.notification

import android.content.Intent
import android.util.Log
import com.facebook.react.HeadlessJsTaskService
import eu.lanmetix.missionplanner.MainApplication
import eu.lanmetix.missionplanner.headlessjs.NotificationTasks

class NotificationUtil {

    companion object {
        private const val TAG = "NotificationUtil"

        fun handleNotificationIntent(intent: Intent) {
            // Intents without the notification flag are ignored entirely.
            if (intent.getBooleanExtra(NotificationModule.NOTIFICATION_EXTRA, false)) {
                Log.d(TAG, "handleNotificationIntent. Extras=" + intent.extras)
                if (intent.getBooleanExtra(NotificationModule.SWIPE_EXTRA, false)) {
                    onNotificationSwipeReceive(intent)
                } else {
                    onNotificationClickReceive(intent)
                }
            }
        }

        private fun onNotificationClickReceive(intent: Intent) {
            if (!forwardInfo()) {
                Log.d(TAG, "onNotificationClickReceive: restarting app in foreground…")
                MainApplication.getInstance().restartAppInForeground()
            } else {
                Log.d(TAG, "onNotificationClickReceive: opening application…")
                // A missing id extra is sent as -1.
                openApplicationForNotificationId(intent.getIntExtra(NotificationModule.ID_EXTRA, -1))
            }
        }

        private fun onNotificationSwipeReceive(intent: Intent) {
            if (!forwardInfo()) {
                return
            }
            Log.d(TAG, "onNotificationSwipeReceive: notification dismissed…")

            val serviceIntent = Intent(MainApplication.getInstance(), NotificationTasks.NotificationSwipedTask::class.java)
            serviceIntent.putExtra(NotificationModule.ID_EXTRA, intent.getIntExtra(NotificationModule.ID_EXTRA, -1))
            MainApplication.getInstance().startService(serviceIntent)
            HeadlessJsTaskService.acquireWakeLockNow(MainApplication.getInstance())
        }

        fun forwardInfo(): Boolean {
            // True only when the React instance manager currently holds a React context.
            return MainApplication.getInstance().reactNativeHost.reactInstanceManager.currentReactContext != null
        }

        fun openApplicationForNotificationId(id: Int) {
            // Also called by the timer receiver with the fixed timer notification id.
            NotificationUtil.startNotificationClickedBackgroundService(id)
        }

        private fun startNotificationClickedBackgroundService(id: Int) {
            val serviceIntent = Intent(MainApplication.getInstance(), NotificationTasks.NotificationClickedTask::class.java)
            serviceIntent.putExtra(NotificationModule.ID_EXTRA, id)
            MainApplication.getInstance().startService(serviceIntent)
            // Same start-then-wake-lock order as the swipe path.
            HeadlessJsTaskService.acquireWakeLockNow(MainApplication.getInstance())
        }
    }
}
