package eu.lanmetix.filesystemlibrary.shared.core.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * A qualifier for a [CoroutineDispatcher] specifically configured for the main UI thread.
 * This is typically [Dispatchers.Main].
 *
 * @see IoDispatcher
 * @see DefaultDispatcher
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
internal annotation class MainDispatcher
