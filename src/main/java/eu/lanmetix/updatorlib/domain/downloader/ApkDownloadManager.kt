package eu.lanmetix.updatorlib.domain.downloader

import android.app.DownloadManager
import android.content.Context
import android.os.Environment
import java.io.File

/**
 * Downloads an APK from [url] into the app's downloads folder as [fileName].
 */
abstract class ApkDownloadManager(context: Context, val url: String, private val fileName: String) {

    val downloadManager: DownloadManager =
        context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    fun getFile(context: Context): File? =
        context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.let { File(it, fileName) }

    abstract fun downloadApkAndInstall(context: Context)

    companion object {
        /**
         * APKs are served beside the configurations that name them.
         */
        fun apkUrl(context: Context, fileName: String): String =
            "https://appstore.example/ota/updator/${context.applicationContext.packageName}/$fileName"
    }
}
