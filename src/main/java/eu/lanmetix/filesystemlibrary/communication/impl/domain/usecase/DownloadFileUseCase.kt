/*
 * Wraps a file download for callers of the shared use case base: execute logs the file id, hands
 * the credentials and id to the injected repository, logs again and returns the bytes unchanged.
 * Failures from the repository are not caught here and reach the caller as thrown.
 */
package eu.lanmetix.filesystemlibrary.communication.impl.domain.usecase

import eu.lanmetix.filesystemlibrary.communication.api.Credentials
import eu.lanmetix.filesystemlibrary.communication.api.exception.BadRequestException
import eu.lanmetix.filesystemlibrary.communication.api.exception.ForbiddenException
import eu.lanmetix.filesystemlibrary.communication.api.exception.HttpStatusException
import eu.lanmetix.filesystemlibrary.communication.api.exception.ResponseException
import eu.lanmetix.filesystemlibrary.communication.api.exception.UnauthorizedException
import eu.lanmetix.filesystemlibrary.communication.impl.domain.CommunicationRepository
import eu.lanmetix.filesystemlibrary.shared.core.usecase.UseCase

import java.io.IOException
import java.net.HttpURLConnection

import javax.inject.Inject

import timber.log.Timber

class DownloadFileUseCase @Inject constructor(
    private val communicationRepository: CommunicationRepository
) : UseCase<DownloadFileUseCase.Params, ByteArray>(){

    /**
     * Bundles both inputs, since execute takes a single parameters value.
     */
    data class Params(val credentials: Credentials, val fileId: String)

    @Throws(
        BadRequestException::class,
        ForbiddenException::class,
        HttpStatusException::class,
        ResponseException::class,
        UnauthorizedException::class,
        IOException::class
    )
    override suspend fun execute(parameters: Params): ByteArray {
        Timber.i("Building request to download file: ${parameters.fileId}")
        /**
         * If this call throws, the second log line is skipped and nothing is returned.
         */
        val file = communicationRepository.downloadFile(parameters.credentials, parameters.fileId)
        Timber.i("File with id ${parameters.fileId} downloaded with status ${HttpURLConnection.HTTP_OK}")
        return file
    }

    /**
     * A fixed literal, so it stays the same even if the class is renamed.
     */
    override val tag: String = "DownloadFileUseCase"
}
