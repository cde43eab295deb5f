/*
 * Gson-based implementation of the injected credentials deserializer, which turns a JSON string
 * back into KossoCredentials.
 */
package eu.lanmetix.kossolib.domain.model.serialization

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import eu.lanmetix.kossolib.api.model.KossoCredentials
import eu.lanmetix.kossolib.api.model.serialization.KossoCredentialsDeserializer

import javax.inject.Inject

class GsonKossoCredentialsDeserializer @Inject constructor(): KossoCredentialsDeserializer() {
    /**
     * A new default Gson instance is built on each call, and malformed JSON makes Gson throw
     * JsonSyntaxException instead of returning null.
     */
    override fun deserializeJson(json: String): KossoCredentials? =
        Gson().fromJson(json, object : TypeToken<KossoCredentials>() {}.type)
}
