/*
 * Starts an APK download through the system DownloadManager into the file from getFile. It then
 * passes the download id to InstallManager, which installs the file once the download completes.
 */
package eu.lanmetix.updatorlib.domain.downloader

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import eu.lanmetix.updatorlib.domain.install.InstallManager
import eu.lanmetix.updatorlib.domain.utils.extensions.deleteIfExists
import timber.log.Timber

class DriverLincApkDownloadManager(
    context: Context,
    url: String, fileName: String,
) : ApkDownloadManager(context, url, fileName) {

    override fun downloadApkAndInstall(context: Context) {
        val file = getFile(context)
        // Clears any leftover file so the download starts at an empty destination.
        file?.deleteIfExists()

        // If getFile returns null, nothing is downloaded and no error is raised.
        file?.let {
            Timber.i("Creating request from URL: ${it.path}")
            val request: DownloadManager.Request = DownloadManager.Request(Uri.parse(url))
            request.setMimeType("application/vnd.android.package-archive")
            request.setTitle("New APK")
            request.setDescription("Downloading new APK of this app.")
            request.setDestinationUri(Uri.parse("file://" + it.path))

            Timber.i("Enqueue download request using DownloadManager")
            // enqueue returns immediately with the id that the completion broadcast will carry.
            val id: Long = downloadManager.enqueue(request)

            // Handle the rest in another class, after download is complete.
            InstallManager(context, it.path, id)
        }
    }
}
