/*
 * Qualifier annotation, binary-retained, that tells apart injected bindings of one type.
 */
package eu.lanmetix.coreapp.core.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class ApplicationScope
