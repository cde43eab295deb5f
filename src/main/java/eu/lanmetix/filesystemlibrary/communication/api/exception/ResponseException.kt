/*
 * Thrown when a successful HTTP response carries no body to return.
 */
package eu.lanmetix.filesystemlibrary.communication.api.exception

class ResponseException(message: String, cause: Exception? = null): Exception(message, cause)
