/*
 * Every property rereads shared preferences or the package manager, so nothing is cached. The app
 * counts as outdated only when a stored configuration exists, is enabled and has a higher version
 * code than the installed app: stored 42 against installed 41 is outdated, while 41 against 41 is
 * not.
 */
package eu.lanmetix.updatorlib.domain

import android.content.Context
import android.os.Build
import eu.lanmetix.updatorlib.data.AppConfig
import eu.lanmetix.updatorlib.data.ConfigType
import eu.lanmetix.updatorlib.domain.utils.SharedPreferenceAppConfigHelper

/**
 * Compares the installed version with the stored production configuration, on every read.
 */
class VersionManager(private val context: Context) : PropertyAccessor {

    val isVersionOutdated: Boolean
        get() = getAppConfig()?.let { it.enabled && it.versionCode > currentVersionCode() } ?: false

    val newVersionName: String
        get() = getAppConfig()?.versionName.orEmpty()

    val currentVersionName: String
        get() = packageInfo().versionName.orEmpty()

    override fun getAppConfig(): AppConfig? =
        SharedPreferenceAppConfigHelper.getAppConfigFromSharedPreferences(context, ConfigType.PRODUCTION.saveKey)

    private fun packageInfo() = context.packageManager.getPackageInfo(context.packageName, 0)

    /**
     * From API 28 on, longVersionCode also carries versionCodeMajor in its upper bits. Older
     * versions only have the int versionCode, which is widened here.
     */
    @Suppress("DEPRECATION")
    private fun currentVersionCode(): Long =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo().longVersionCode
        else packageInfo().versionCode.toLong()
}
