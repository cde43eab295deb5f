/*
 * Waits for download-complete broadcasts and runs the callback only for its own download id. Any
 * exception from the callback becomes a log entry and an error notification.
 */
package eu.lanmetix.updatorlib.domain.install

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import eu.lanmetix.updatorlib.domain.notifications.VersionNotificationManager
import timber.log.Timber

class FileDownloadedBroadcastReceiver(
    private val callback: Runnable,
    private val downloadId: Long,
) :
    BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent ends handling, while a missing extra gives -1, which is still compared
        // below.
        val id: Long = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) ?: return
        val notificationManager = context?.let { VersionNotificationManager(it) }

        // Every finished download triggers this broadcast, so other ids are ignored.
        if (downloadId == id) {
           try {
               callback.run()
           } catch (ex : Exception) {
               Timber.e(ex, "Something went wrong while updating the application!")
               notificationManager?.showErrorNotification()
           }

        }
    }
}
