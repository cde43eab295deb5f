package eu.lanmetix.coreapp.core.preferences

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's plain shared preferences and the writes its callers make to them.
 */
object PreferenceHelper {

    private const val PREFERENCES_FILE = "CoreApp-Shared-Preferences"

    fun getPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE)

    /**
     * A null value or an unsupported type throws; use remove to clear a key.
     */
    fun set(prefs: SharedPreferences, key: String, value: Any?) {
        val editor = prefs.edit()
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is Long -> editor.putLong(key, value)
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
        editor.apply()
    }

    fun remove(prefs: SharedPreferences, key: String) {
        prefs.edit().remove(key).apply()
    }
}
