/*
 * An exception with a message and an optional cause, adding no fields or behaviour.
 */
package eu.lanmetix.updatorlib.domain.exception

class InvalidConfigException(message: String, cause: Throwable? = null) : Exception(message, cause)
