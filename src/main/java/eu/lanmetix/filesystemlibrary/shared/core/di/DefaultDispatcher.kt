package eu.lanmetix.filesystemlibrary.shared.core.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * A qualifier for a [CoroutineDispatcher] specifically configured for CPU-intensive work
 * off the main thread. This is typically [Dispatchers.Default].
 *
 * @see IoDispatcher
 * @see MainDispatcher
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
internal annotation class DefaultDispatcher
