package eu.lanmetix.filesystemlibrary.shared.core.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * A qualifier for a [CoroutineDispatcher] specifically configured for I/O-bound work
 * off the main thread. This is typically [Dispatchers.IO].
 *
 * @see DefaultDispatcher
 * @see MainDispatcher
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
internal annotation class IoDispatcher
