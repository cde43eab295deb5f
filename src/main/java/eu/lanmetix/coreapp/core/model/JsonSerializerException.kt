/*
 * Exception whose cause is required, unlike the deserializer's optional one.
 */
package eu.lanmetix.coreapp.core.model

class JsonSerializerException(message: String, cause: Throwable) : Exception(message, cause)
