/*
 * Starts the Poller using the polling interval stored in the saved production config, or one hour
 * when no config has been saved yet.
 */
package eu.lanmetix.updatorlib.domain.poller

import android.content.Context

import eu.lanmetix.updatorlib.data.AppConfig
import eu.lanmetix.updatorlib.data.ConfigType
import eu.lanmetix.updatorlib.domain.PropertyAccessor
import eu.lanmetix.updatorlib.domain.utils.SharedPreferenceAppConfigHelper

class PollerManager(private val poller: Poller, val context: Context): PropertyAccessor {

    companion object {
        /**
         * 60 * 60 * 1000 = 3,600,000 milliseconds, which is one hour.
         */
        const val DEFAULT_INTERVAL: Long = 60 * 60 * 1000
    }

    fun startPolling() {
        val appConfig = getAppConfig()
        val interval = appConfig?.interval ?: DEFAULT_INTERVAL
        poller.pollAndSaveWithDelay(interval)
    }

    override fun getAppConfig(): AppConfig? {
        return SharedPreferenceAppConfigHelper
            .getAppConfigFromSharedPreferences(context, ConfigType.PRODUCTION.saveKey)
    }
}
