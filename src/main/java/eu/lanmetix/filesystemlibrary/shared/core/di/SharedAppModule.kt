/*
 * Dagger module supplying the AppSharedPreferences-qualified SharedPreferences, built by
 * PreferencesHelper from the application context.
 */
package eu.lanmetix.filesystemlibrary.shared.core.di

import android.content.Context
import android.content.SharedPreferences
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import eu.lanmetix.filesystemlibrary.shared.core.preferences.PreferencesHelper
import javax.inject.Singleton

@Module
class SharedAppModule {
    @AppSharedPreferences
    @Singleton
    @Provides
    fun provideSharedPreferences(@ApplicationContext context: Context): SharedPreferences =
        PreferencesHelper.getPrefs(context)
}
