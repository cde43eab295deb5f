/*
 * Dagger module binding KossoLibRepository to its SharedPreferences-backed implementation, so
 * SharedPreferences itself must be provided elsewhere in the graph.
 */
package eu.lanmetix.kossolib.di

import dagger.Binds
import dagger.Module
import eu.lanmetix.kossolib.data.PreferencesKossoLibRepository
import eu.lanmetix.kossolib.domain.KossoLibRepository

@Module
abstract class InternalKossoLibBinding {
    @Binds
    abstract fun bindKossoLibRepository(preferencesKossoLibRepository: PreferencesKossoLibRepository): KossoLibRepository
}
