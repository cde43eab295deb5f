package eu.lanmetix.filesystemlibrary.shared.core.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * A qualifier for an immediate [CoroutineDispatcher] for the main UI thread.
 *
 * `Dispatchers.Main.immediate` executes coroutines immediately if they are launched
 * from the main thread, without re-posting them to the event queue.
 *
 * Use this qualifier to request an instance of [Dispatchers.Main.immediate].
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class MainImmediateDispatcher
