package eu.lanmetix.missionplanner.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import eu.lanmetix.missionplanner.broadcastreceivers.TimeToCleanReceiver

// Schedules a weekly alarm that triggers TimeToCleanReceiver
class Janitor(val context: Context) {

    /**
     * Non-null means scheduled: scheduleJanitor returns early on it, and cancelJanitor clears it.
     */
    private var alarmManager: AlarmManager? = null
    private lateinit var alarmIntent: PendingIntent

    companion object {
        const val TAG = "Janitor"

        /**
         * 604,800,000 ms. The Int product stays below Int.MAX_VALUE, so it does not overflow
         * before becoming Long.
         */
        const val INTERVAL_A_WEEK: Long = 1000 * 60 * 60 * 24 * 7
    }

    /**
     * If the older modification date is more than one week old, fire now.
     * If it is younger than one week, fire one week after the modification date.
     * Otherwise, fire in one week.
     */
    fun scheduleJanitor() {

        // Already scheduled
        if (alarmManager != null) {
            return
        }

        Log.d(TAG, "Starting Janitor alarm...")

        alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager

        val intent = Intent(context, TimeToCleanReceiver::class.java)

        // The same request code and intent give back the same PendingIntent, so cancelJanitor
        // cancels this alarm.
        alarmIntent =
            PendingIntent.getBroadcast(
                context,
                0,
                intent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
            )

        val weekago = System.currentTimeMillis() - INTERVAL_A_WEEK

        // In case the folder is empty, don't execute the first fire asap!
        var firstFire = System.currentTimeMillis() + INTERVAL_A_WEEK

        val olderModificationDate = FileUtils.getOlderModificationDateFromDirectory(
            TimeToCleanReceiver.FOLDER_PATH
        )

        // Schedule interval
        if (olderModificationDate in 1..<weekago) {
            // Older file is older than one week? Execute asap!
            firstFire = System.currentTimeMillis()
        } else if (olderModificationDate > weekago) {
            // Or in case the older file is younger than one week. Schedule according to that age
            firstFire = olderModificationDate + INTERVAL_A_WEEK
        }

        Log.d(TAG, "Scheduling in ${firstFire - System.currentTimeMillis()} millis, then weekly")

        // RTC does not wake the device, and the system may shift inexact repeats.
        alarmManager?.setInexactRepeating(
            AlarmManager.RTC, firstFire,
            INTERVAL_A_WEEK, alarmIntent
        )
    }

    fun cancelJanitor() {
        Log.d(TAG, "Canceling Janitor alarm...")
        // If nothing was scheduled, the safe call skips its argument, so the uninitialized
        // alarmIntent is never read.
        alarmManager?.cancel(alarmIntent)
        alarmManager = null
    }
}
