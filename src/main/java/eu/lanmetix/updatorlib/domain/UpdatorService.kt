/*
 * Reads the stored production configuration through VersionManager, turns its file name into the
 * APK URL and starts a DriverLinc download and install. When nothing is stored, it only logs.
 */
package eu.lanmetix.updatorlib.domain

import android.app.Service
import android.content.Intent
import android.os.IBinder
import eu.lanmetix.updatorlib.domain.downloader.ApkDownloadManager
import eu.lanmetix.updatorlib.domain.downloader.DriverLincApkDownloadManager
import timber.log.Timber

/**
 * Started by the update notification's action: downloads the production APK and has DriverLinc
 * install it, then stops.
 */
class UpdatorService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val appConfig = VersionManager(applicationContext).getAppConfig()
        if (appConfig != null) {
            val url = ApkDownloadManager.apkUrl(applicationContext, appConfig.fileName)
            DriverLincApkDownloadManager(applicationContext, url, appConfig.fileName)
                .downloadApkAndInstall(applicationContext)
        } else {
            Timber.w("No update configuration stored, nothing to download")
        }
        // stopSelf(startId) stops the service only if no later start request has arrived.
        // START_NOT_STICKY keeps the system from restarting the service after it is killed.
        stopSelf(startId)
        return START_NOT_STICKY
    }
}
