/*
 * Dagger module supplying coroutine dispatchers under qualifier annotations and an
 * application-wide scope, so classes receive a dispatcher by qualifier rather than naming
 * Dispatchers directly.
 */
package eu.lanmetix.filesystemlibrary.shared.core.di

import dagger.Module
import dagger.Provides
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

@Module
object CoroutinesModule {

    @DefaultDispatcher
    @Provides
    fun providesDefaultDispatcher(): CoroutineDispatcher = Dispatchers.Default

    @IoDispatcher
    @Provides
    fun providesIoDispatcher(): CoroutineDispatcher = Dispatchers.IO

    @MainDispatcher
    @Provides
    fun providesMainDispatcher(): CoroutineDispatcher = Dispatchers.Main

    @MainImmediateDispatcher
    @Provides
    fun providesMainImmediateDispatcher(): CoroutineDispatcher = Dispatchers.Main.immediate

    /**
     * SupervisorJob keeps one failed child from cancelling its siblings; the provider is unscoped,
     * so each injection gets its own scope.
     */
    @ApplicationScope
    @Provides
    fun provideAppScope(): CoroutineScope = CoroutineScope(SupervisorJob())
}
