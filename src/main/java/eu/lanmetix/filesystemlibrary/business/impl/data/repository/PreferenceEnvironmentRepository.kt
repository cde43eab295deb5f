/*
 * Persists the environment name as one string in the qualified app SharedPreferences, reading and
 * writing it through the PreferencesHelper get and set extensions under a single fixed key.
 */
package eu.lanmetix.filesystemlibrary.business.impl.data.repository

import android.content.SharedPreferences

import eu.lanmetix.filesystemlibrary.business.impl.domain.EnvironmentRepository
import eu.lanmetix.filesystemlibrary.shared.core.di.AppSharedPreferences
import eu.lanmetix.filesystemlibrary.shared.core.preferences.PreferencesHelper.get
import eu.lanmetix.filesystemlibrary.shared.core.preferences.PreferencesHelper.set

import javax.inject.Inject

class PreferenceEnvironmentRepository @Inject constructor(
    @AppSharedPreferences private val sharedPreferences: SharedPreferences
) : EnvironmentRepository {

    override fun get(): String? {
        return sharedPreferences.get<String>(ENVIRONMENT)
    }

    override fun set(environment: String) {
        sharedPreferences.set(ENVIRONMENT, environment)
    }

    companion object {
        /**
         * Both get and set use this key, so renaming it leaves previously stored values unread.
         */
        private const val ENVIRONMENT = "ENVIRONMENT"
    }
}
