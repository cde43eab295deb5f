/*
 * Dagger module that provides one SharedPreferences, built by PreferenceHelper and kept as a
 * singleton, plus a CoroutineScope.
 */
package eu.lanmetix.coreapp.core.di

import android.content.Context
import android.content.SharedPreferences
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import eu.lanmetix.coreapp.core.preferences.PreferenceHelper
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/**
 * Common dependencies: shared preferences and an application coroutine scope.
 */
@Module
class SharedAppModule {

    @Provides
    @Singleton
    fun provideSharedPReferences(
        @ApplicationContext context: Context
    ): SharedPreferences = PreferenceHelper.getPrefs(context)

    @Provides
    fun provideAppScope(): CoroutineScope {
        // A SupervisorJob keeps one failing child from cancelling its siblings or the scope, and
        // with no dispatcher set, launches run on Dispatchers.Default.
        return CoroutineScope(SupervisorJob())
    }

}
