/*
 * Declares the suspending download call that the use case depends on; CommunicationModule binds it
 * to the remote repository.
 */
package eu.lanmetix.filesystemlibrary.communication.impl.domain

import eu.lanmetix.filesystemlibrary.communication.api.Credentials
import eu.lanmetix.filesystemlibrary.communication.api.exception.BadRequestException
import eu.lanmetix.filesystemlibrary.communication.api.exception.ForbiddenException
import eu.lanmetix.filesystemlibrary.communication.api.exception.HttpStatusException
import eu.lanmetix.filesystemlibrary.communication.api.exception.ResponseException
import eu.lanmetix.filesystemlibrary.communication.api.exception.UnauthorizedException

import java.io.IOException

interface CommunicationRepository {
    /**
     * The annotation only informs Java callers; in Kotlin the listed exceptions are unchecked and
     * simply propagate.
     */
    @Throws(
        ResponseException::class,
        BadRequestException::class,
        ForbiddenException::class,
        UnauthorizedException::class,
        HttpStatusException::class,
        IOException::class
    )
    /**
     * The whole file is returned in memory as one byte array.
     */
    suspend fun downloadFile(credentials: Credentials, fileId: String): ByteArray
}
