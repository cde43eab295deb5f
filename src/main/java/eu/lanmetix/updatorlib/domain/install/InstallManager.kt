/*
 * Waits for one download to finish, then hands the APK path to a content provider for install.
 * Constructing an instance registers a completion receiver. When the matching id arrives, the
 * receiver calls updateApk, which unregisters itself, confirms the file exists, and inserts the
 * path at installUrl.
 */
package eu.lanmetix.updatorlib.domain.install

import android.app.DownloadManager
import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.content.IntentFilter
import android.net.Uri
import eu.lanmetix.updatorlib.domain.exception.UpdateApkException
import timber.log.Timber
import java.io.File

/**
 * Extending ContextWrapper lets registerReceiver, unregisterReceiver and contentResolver act on
 * the passed context.
 */
class InstallManager(
    context: Context,
    private val installLocation: String,
    downloadId: Long
) :
    ContextWrapper(context) {
    /**
     * This field is declared above init because Kotlin runs initialisers in declaration order, so
     * it exists before init registers it.
     */
    private val fileDownloadedBroadcastReceiver: FileDownloadedBroadcastReceiver =
        FileDownloadedBroadcastReceiver(Runnable {
            updateApk()
        }, downloadId)

    init {
        this.registerReceiver(
            fileDownloadedBroadcastReceiver,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        )
    }

    private fun createContentValues(): ContentValues {
        val contentValues = ContentValues()
        contentValues.put(INSTALL_APK_PATH, installLocation)
        return contentValues
    }

    private fun doesFileExist() : Boolean {
        val file = File(installLocation)
        return file.exists()
    }

    fun updateApk() {
        // Unregistering first makes the install one-shot, even if the file check then throws. That
        // exception reaches the receiver's catch, which shows an error notification.
        unregisterReceiver(fileDownloadedBroadcastReceiver)

        if (!doesFileExist()) {
            throw UpdateApkException("Downloaded APK could not be found!")
        }

        Timber.i("Attempting to install APK")

        // The provider behind installUrl receives the installLocation path under the key
        // INSTALL_APK_PATH.
        contentResolver.insert(installUrl, createContentValues())
        Timber.i("Successfully installed APK")
    }

    companion object {
        private const val AUTHORITY = "eu.lanmetix.add.providers.DriverLincProvider"
        private const val SCHEME = "content://"
        private const val PART_INSTALL_APK = "installapk"
        private const val INSTALL_APK_PATH = "path"
        /**
         * Built by concatenation as SCHEME, AUTHORITY, a slash, and PART_INSTALL_APK.
         */
        private val installUrl: Uri = Uri.parse(SCHEME + AUTHORITY + "/" + PART_INSTALL_APK)
    }
}
