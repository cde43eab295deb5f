/*
 * Gson-based serializer that produces the JSON form of KossoCredentials, which the matching
 * deserializer reads back.
 */
package eu.lanmetix.kossolib.domain.model.serialization

import com.google.gson.Gson

import eu.lanmetix.kossolib.api.model.KossoCredentials
import eu.lanmetix.kossolib.api.model.serialization.KossoCredentialsSerializer

import javax.inject.Inject

class GsonKossoCredentialsSerializer @Inject constructor(): KossoCredentialsSerializer() {
    /**
     * Default Gson settings apply, so fields whose value is null are left out of the output.
     */
    override fun serializeJson(kossoCredentials: KossoCredentials): String = Gson().toJson(kossoCredentials)
}
