/*
 * Thrown by the remote repository when the download returns status 403.
 */
package eu.lanmetix.filesystemlibrary.communication.api.exception

class ForbiddenException(message: String, cause: Exception? = null): Exception(message, cause)
