/*
 * Fetches the beta update configuration and, when it is enabled, downloads its APK and hands it to
 * DriverLinc to install. Both public methods go through pollBetaConfig. That method blocks until a
 * poll of the beta configuration has finished, then reads the JSON stored in shared preferences
 * and parses it. checkBetaVersion runs on the caller's thread and passes its exceptions on, while
 * downloadAndInstallBetaVersion runs on an IO coroutine and only logs them.
 */
package eu.lanmetix.updatorlib.api

import android.content.Context
import eu.lanmetix.updatorlib.data.AppConfigBeta
import eu.lanmetix.updatorlib.data.ConfigType
import eu.lanmetix.updatorlib.domain.downloader.ApkDownloadManager
import eu.lanmetix.updatorlib.domain.downloader.DriverLincApkDownloadManager
import eu.lanmetix.updatorlib.domain.exception.AppConfigNullException
import eu.lanmetix.updatorlib.domain.poller.Poller
import eu.lanmetix.updatorlib.domain.utils.AppConfigBetaJsonParser
import eu.lanmetix.updatorlib.domain.utils.SharedPreferenceAppConfigHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import timber.log.Timber

/**
 * Polls the beta configuration and installs the beta version through DriverLinc.
 */
class BetaUpdateManager {

    /**
     * @return the beta version name, or null when the beta is disabled
     * @throws AppConfigNullException when no beta configuration could be had
     * @throws eu.lanmetix.updatorlib.domain.exception.InvalidConfigException when it is not valid
     */
    fun checkBetaVersion(context: Context): String? =
        pollBetaConfig(context).takeIf { it.enabled }?.versionName

    fun downloadAndInstallBetaVersion(context: Context) {
        // The scope is not kept, so callers cannot cancel or await the download, and a failure is
        // logged rather than returned.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val beta = pollBetaConfig(context)
                if (beta.enabled) {
                    val url = ApkDownloadManager.apkUrl(context, beta.fileName)
                    DriverLincApkDownloadManager(context, url, beta.fileName).downloadApkAndInstall(context)
                } else {
                    Timber.i("Beta version is disabled")
                }
            } catch (e: Exception) {
                Timber.e(e, "Beta version could not be downloaded")
            }
        }
    }

    private fun pollBetaConfig(context: Context): AppConfigBeta {
        // runBlocking holds the calling thread until the poll returns, so checkBetaVersion blocks
        // its caller for the whole poll.
        runBlocking { Poller(context, ConfigType.BETA).pollAndSave() }
        // This is null only if nothing is stored under the beta key once the poll is over.
        val json = SharedPreferenceAppConfigHelper.getValueFromSharedPreferences(context, ConfigType.BETA.saveKey)
            ?: throw AppConfigNullException("No beta configuration")
        return AppConfigBetaJsonParser.parseFromJsonString(json)
    }
}
