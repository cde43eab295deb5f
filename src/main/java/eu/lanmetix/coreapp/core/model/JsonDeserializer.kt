/*
 * Base class for parsing JSON text into T. Subclasses implement only deserializeJson, and callers
 * choose between deserialize, which throws, and deserializeOrNull, which logs and returns null.
 */
package eu.lanmetix.coreapp.core.model

import timber.log.Timber

abstract class JsonDeserializer<T> {

    /**
     * @throws JsonDeserializerException
     */
    fun deserialize(json: String): T {
        try {
            return deserializeJson(json)
        } catch (e: Exception) {
            // Any failure is wrapped with the original kept as its cause, and the message includes
            // the full input JSON.
            throw JsonDeserializerException("Exception deserializing: $json", e)
        }
    }

    fun deserializeOrNull(json: String): T? {
        return try {

            deserializeJson(json)

        } catch (e: Exception) {
            // The input JSON is written to the error log as well.
            Timber.e(e, "Error deserializing, returning null. json=$json")
            null
        }
    }

    protected abstract fun deserializeJson(json: String): T
}
