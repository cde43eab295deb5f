/*
 * Downloads this app's config file for one ConfigType from a fixed URL built from the package name
 * and stores the raw text in SharedPreferences under the type's save key. pollAndSaveWithDelay
 * starts an endless GlobalScope loop that runs pollAndSave once per interval, with the first poll
 * only after one full delay.
 */
package eu.lanmetix.updatorlib.domain.poller

import android.content.Context

import eu.lanmetix.updatorlib.data.ConfigType
import eu.lanmetix.updatorlib.domain.utils.AppConfigJsonParser
import eu.lanmetix.updatorlib.domain.utils.SharedPreferenceAppConfigHelper

import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

class Poller(private val context: Context, private val configType: ConfigType) {

    /**
     * Each poll is launched as a child, so a slow download does not push back the next tick. The
     * loop stops only when this Job is cancelled, and the Job is not kept here.
     */
    private fun task(delayInMillis: Long) = GlobalScope.launch {
        if (!isActive) return@launch
        delay(delayInMillis)
        while (true) {
            launch { pollAndSave() }
            if (!isActive) break
            delay(delayInMillis)
        }
    }

    private fun createJsonDownloadUrl(): String {
        Timber.i("Creating URL to poll ${configType.fileName} from.")
        return "https://appstore.example/ota/updator/${context.applicationContext.packageName}/${configType.fileName}"
    }

    suspend fun pollAndSave() = coroutineScope {
        val urlToPoll: String = createJsonDownloadUrl()

        try {
            Timber.i("Updator: Start polling from URL: $urlToPoll")
            val polledValue = withContext(Dispatchers.IO) {
                // readBytes blocks until the whole body has been read, which is why it runs on
                // Dispatchers.IO.
                URL(urlToPoll).readBytes().toString(Charsets.UTF_8)
            }

            // An empty response, or a production config that does not parse (the parser throws into
            // the catch below), leaves the previously saved value untouched.
            if (polledValue != "") {
                if (configType == ConfigType.PRODUCTION) AppConfigJsonParser.parseFromJsonString(polledValue)
                Timber.i("Updator: Saving content from poll to shared preferences.")
                SharedPreferenceAppConfigHelper.saveValueToSharedPreferences(polledValue, context, configType.saveKey)
            } else {
                Timber.i("Updator: No content from polling.")
            }
        } catch (e: Exception) {
            // Every failure is logged and swallowed, including network, HTTP and parse errors, so
            // one bad poll never stops the loop.
            Timber.i("Updator: Something happened during polling: ${e.message}")
        }
    }

    fun pollAndSaveWithDelay(delayInMillis: Long) {
        task(delayInMillis).start()
    }
}
