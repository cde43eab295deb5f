/*
 * Exception type carrying a message and an optional cause.
 */
package eu.lanmetix.kossolib.api.exception

class CredentialsChangedKossoLibException(message: String, cause: Throwable? = null) : Exception(message, cause)
