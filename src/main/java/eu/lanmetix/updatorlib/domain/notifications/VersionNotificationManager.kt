/*
 * Posts and cancels the library's update and error notifications on a single channel.
 * showVersionNotification and showErrorNotification each cancel whatever notification was posted
 * last and then post a new one with a fresh id. The ids are stored in the companion, so any
 * instance can clear a notification that another instance posted. Both notifications carry an
 * action that starts UpdatorService.
 */
package eu.lanmetix.updatorlib.domain.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import eu.lanmetix.updatorlib.R
import eu.lanmetix.updatorlib.domain.UpdatorService

import kotlin.random.Random

class VersionNotificationManager(context: Context)
    : ContextWrapper(context) {

    companion object {
        private const val CHANNEL_ID: String = "PROJECT_UPDATE"

        /**
         * These ids are static and live only as long as the process, so a notification posted
         * before a restart is not tracked here.
         */
        private var updateNotificationId: Int? = null

        private var errorNotificationId: Int? = null
    }

    fun showVersionNotification(newVersion: String, currentVersion: String) {
        val manager = NotificationManagerCompat.from(this)

        createNotificationChannel() // Ensure the channel is created
        // This cancels both tracked notifications, so the update and error notifications never
        // show at the same time.
        removePreviousNotifications()
        // The id is stored before posting so that the next show call or
        // removePreviousNotifications can cancel this notification.
        updateNotificationId = Random(Int.MAX_VALUE).nextInt()

        updateNotificationId?.let { notificationId ->
            manager.notify(notificationId, createUpdateNotification(newVersion, currentVersion).build())
        }
    }

    fun showErrorNotification() {
        val manager = NotificationManagerCompat.from(this)

        removePreviousNotifications()

        errorNotificationId = Random(Int.MAX_VALUE).nextInt()
        errorNotificationId?.let { notificationId ->
            manager.notify(notificationId, createErrorNotification().build())
        }
    }

    /**
     * Each tracked id is cancelled and then set to null, so calling this twice does nothing the
     * second time.
     */
    fun removePreviousNotifications() {
        if (errorNotificationId != null) {
            this.closeNotification(errorNotificationId!!)
            errorNotificationId = null
        }

        if (updateNotificationId != null) {
            this.closeNotification(updateNotificationId!!)
            updateNotificationId = null
        }
    }

    private fun closeNotification(notificationId: Int) {
        val manager = NotificationManagerCompat.from(this)

        manager.cancel(notificationId)
    }

    private fun createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registering an existing channel id again only updates its name and description. A
            // channel's importance cannot be raised or lowered once it exists.
            val importance = NotificationManager.IMPORTANCE_HIGH;
            val description = "Detects if there is an update for this application and sends out a notification";
            val channel = NotificationChannel(CHANNEL_ID, "Application update detection", importance);
            channel.description = description;

            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

            notificationManager.createNotificationChannel(channel);
        }
    }

    private fun createUpdateNotification(newVersion: String, currentVersion: String): NotificationCompat.Builder {
        // The format arguments are passed current version first, then new version, so the string
        // resource's placeholders must follow that order.
        val versionUpdateText = getString(R.string.update_notification_text, currentVersion, newVersion)

        // On API 26 and above the channel importance decides how intrusive the notification is.
        // setPriority only affects older devices.
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_baseline_build_24)
            .setContentTitle(getString(R.string.update_notification_title))
            .setContentText(versionUpdateText)
            .setStyle(NotificationCompat.BigTextStyle().bigText(versionUpdateText))
            .addAction(R.drawable.ic_baseline_get_app_24, getString(R.string.action_update), getPendingIntent())
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setAutoCancel(true)
    }

    /**
     * The error notification offers the same update action, so the user can start UpdatorService
     * again after a failure.
     */
    private fun createErrorNotification(): NotificationCompat.Builder {
        val errorNotificationText = getString(R.string.error_notification_text)

        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_baseline_error_24)
            .setContentTitle(getString(R.string.error_notification_title))
            .setContentText(errorNotificationText)
            .setStyle(NotificationCompat.BigTextStyle().bigText(errorNotificationText))
            .addAction(R.drawable.ic_baseline_get_app_24, "update", getPendingIntent())
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setAutoCancel(true)
    }

    /**
     * The same service intent and request code 0 give every notification one shared PendingIntent,
     * and FLAG_UPDATE_CURRENT reuses it. FLAG_IMMUTABLE is added only from API 23, the level where
     * that flag first exists.
     */
    private fun getPendingIntent(): PendingIntent {
        val updatorServiceIntent = Intent(this, UpdatorService::class.java)

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getService(this, 0, updatorServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        } else {
            PendingIntent.getService(this, 0, updatorServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }
}
