/*
 * Exception with a message and an optional cause that defaults to none.
 */
package eu.lanmetix.coreapp.core.model

class JsonDeserializerException(message: String, exception: Exception? = null) : Exception(message, exception)
