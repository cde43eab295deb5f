/*
 * Reads and writes strings under the given keys in the private "updator-preferences" store;
 * getAppConfigFromSharedPreferences turns a stored string back into an AppConfig through
 * AppConfigJsonParser.
 */
package eu.lanmetix.updatorlib.domain.utils

import android.content.Context

import eu.lanmetix.updatorlib.data.AppConfig

import timber.log.Timber

internal object SharedPreferenceAppConfigHelper {
    private const val SHARED_PREFERENCES_KEY = "updator-preferences"

    fun getAppConfigFromSharedPreferences(context: Context, saveKey: String): AppConfig? {
        val sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE)
        // An absent key yields null, so the method returns null; stored text that fails to parse
        // throws from the parser instead.
        val storedConfig = sharedPreferences.getString(saveKey, null)
        if (storedConfig != null) {
            return AppConfigJsonParser.parseFromJsonString(storedConfig)
        }
        return null
    }

    fun getValueFromSharedPreferences(context: Context, saveKey: String): String? =
        context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE).getString(saveKey, null)

    fun saveValueToSharedPreferences(value: String, context: Context, saveKey: String) {
        Timber.i("Storing value in SharedPreferences")
        val sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE)
        val sharedPreferencesEditor = sharedPreferences.edit()
        sharedPreferencesEditor.putString(saveKey, value)
        // apply persists asynchronously, so this returns before the disk write finishes, though
        // reads in this process see the value at once.
        sharedPreferencesEditor.apply()
    }
}
