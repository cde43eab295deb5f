/*
 * Thrown for any unsuccessful HTTP status other than 400, 401 or 403.
 */
package eu.lanmetix.filesystemlibrary.communication.api.exception

class HttpStatusException(message: String, cause: Exception? = null): Exception(message, cause)
