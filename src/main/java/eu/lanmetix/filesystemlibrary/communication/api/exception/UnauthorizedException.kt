/*
 * Thrown by the remote repository when the download returns status 401.
 */
package eu.lanmetix.filesystemlibrary.communication.api.exception

class UnauthorizedException(message: String, cause: Exception? = null): Exception(message, cause)
