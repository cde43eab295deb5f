/*
 * Dagger module that binds the public client and serializer types to their implementations, so
 * consumers inject KossoLibClient, KossoCredentialsSerializer and KossoCredentialsDeserializer
 * without referring to DefaultKossoLibClient or the Gson classes.
 */
package eu.lanmetix.kossolib.di

import dagger.Binds
import dagger.Module
import eu.lanmetix.kossolib.api.KossoLibClient
import eu.lanmetix.kossolib.api.model.serialization.KossoCredentialsDeserializer
import eu.lanmetix.kossolib.api.model.serialization.KossoCredentialsSerializer
import eu.lanmetix.kossolib.domain.model.serialization.GsonKossoCredentialsDeserializer
import eu.lanmetix.kossolib.domain.model.serialization.GsonKossoCredentialsSerializer
import eu.lanmetix.kossolib.presentation.DefaultKossoLibClient

@Module
abstract class ExternalKossoLibBindingModule {
    @Binds
    internal abstract fun bindsKossoLibClient(kossoLibClient: DefaultKossoLibClient): KossoLibClient

    @Binds
    internal abstract fun bindKossoCredentialsDeserializer(gsonKossoCredentialsDeserializer: GsonKossoCredentialsDeserializer): KossoCredentialsDeserializer

    @Binds
    internal abstract fun bindKossoCredentialsSerializer(gsonKossoCredentialsSerializer: GsonKossoCredentialsSerializer): KossoCredentialsSerializer
}
