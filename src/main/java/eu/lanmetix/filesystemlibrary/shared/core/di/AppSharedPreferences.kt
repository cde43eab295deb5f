/*
 * Qualifier separating the SharedPreferences supplied by SharedAppModule from other bindings.
 */
package eu.lanmetix.filesystemlibrary.shared.core.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class AppSharedPreferences
