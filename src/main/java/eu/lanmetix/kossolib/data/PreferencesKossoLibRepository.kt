/*
 * Stores the credentials string under one SharedPreferences key and reads back null when the key
 * is absent.
 */
package eu.lanmetix.kossolib.data

import android.content.SharedPreferences
import eu.lanmetix.coreapp.core.preferences.PreferenceHelper
import eu.lanmetix.kossolib.domain.KossoLibRepository
import javax.inject.Inject

class PreferencesKossoLibRepository @Inject constructor(
    private val sharedPreferences: SharedPreferences
) : KossoLibRepository {
    override fun setKossoCredentials(credentials: String?) {
        // Passing null deletes the key rather than storing null, which getKossoCredentials relies
        // on.
        if (credentials != null) {
            PreferenceHelper.set(sharedPreferences, KOSSO_LIB_CREDENTIALS, credentials)
        } else {
            PreferenceHelper.remove(sharedPreferences, KOSSO_LIB_CREDENTIALS)
        }
    }

    /**
     * contains is checked first so that an absent key yields null instead of the empty default.
     */
    override fun getKossoCredentials(): String? =
        if (sharedPreferences.contains(KOSSO_LIB_CREDENTIALS)) {
            sharedPreferences.getString(KOSSO_LIB_CREDENTIALS, "")
        } else {
            null
        }

    companion object {
        private const val KOSSO_LIB_CREDENTIALS = "KOSSO_LIB_CREDENTIALS"
    }
}
