/*
 * Thrown by the remote repository when the download returns status 400.
 */
package eu.lanmetix.filesystemlibrary.communication.api.exception

class BadRequestException(message: String, cause: Exception? = null): Exception(message, cause)
