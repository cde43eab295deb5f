/*
 * Base class for turning T into JSON text. Subclasses implement serializeJson, and callers pick
 * between serialize, which throws on failure, and serializeOrNull, which logs the failure and
 * returns null.
 */
package eu.lanmetix.coreapp.core.model

import timber.log.Timber

abstract class JsonSerializer<T> {

    /**
     * @throws JsonSerializerException
     */
    fun serialize(any: T): String {
        try {
            return serializeJson(any)
        } catch (e: Exception) {
            // The message embeds the object's toString, so the failing value is visible.
            throw JsonSerializerException(message = "Exception serializing object $any", e)
        }
    }

    fun serializeOrNull(any: T): String? {
        return try {

            serializeJson(any)

        } catch (e: Exception) {
            // Unlike the deserializer, this log line leaves out the input.
            Timber.e(e, "Error serializing, returning null")
            null
        }
    }

    protected abstract fun serializeJson(any: T): String
}
