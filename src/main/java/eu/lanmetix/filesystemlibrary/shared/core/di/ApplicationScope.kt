package eu.lanmetix.filesystemlibrary.shared.core.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * A marker annotation for the application-level [CoroutineScope].
 *
 * @see DefaultDispatcher
 * @see IoDispatcher
 */
@Retention(AnnotationRetention.BINARY)
@Qualifier
annotation class ApplicationScope
