/*
 * Downloads a file's bytes and turns the HTTP result into either the body or a typed exception.
 * downloadFile passes the datasource response to handle, which maps 400, 401 and 403 to their own
 * exceptions and every other failure to HttpStatusException, so only a successful body reaches
 * bytes().
 */
package eu.lanmetix.filesystemlibrary.communication.impl.data.repository

import eu.lanmetix.filesystemlibrary.communication.api.Credentials
import eu.lanmetix.filesystemlibrary.communication.api.exception.BadRequestException
import eu.lanmetix.filesystemlibrary.communication.api.exception.ForbiddenException
import eu.lanmetix.filesystemlibrary.communication.api.exception.HttpStatusException
import eu.lanmetix.filesystemlibrary.communication.api.exception.ResponseException
import eu.lanmetix.filesystemlibrary.communication.api.exception.UnauthorizedException
import eu.lanmetix.filesystemlibrary.communication.impl.data.datasource.CommunicationDatasource
import eu.lanmetix.filesystemlibrary.communication.impl.domain.CommunicationRepository
import javax.inject.Inject
import retrofit2.Response

class RemoteCommunicationRepository @Inject constructor(
    private val communicationDatasource: CommunicationDatasource
): CommunicationRepository {

    /**
     * bytes() reads the whole body into memory in one call.
     */
    override suspend fun downloadFile(credentials: Credentials, fileId: String) =
        handle(communicationDatasource.downloadFile(credentials, fileId)).bytes()


    /**
     * Success is checked first, so any 2xx response with a body returns it; a 2xx with a null body
     * throws ResponseException.
     */
    private fun <R> handle(response: Response<R>): R {
        // Each error message carries the status; a 404, for example, gives "Request error code:
        // 404" in an HttpStatusException.
        val prefix = "Request error code: ${response.code()}"
        return when {
            response.isSuccessful -> response.body() ?: throw ResponseException("Response was OK but body was empty")
            response.code() == 400 -> throw BadRequestException(prefix)
            response.code() == 401 -> throw UnauthorizedException(prefix)
            response.code() == 403 -> throw ForbiddenException(prefix)
            else -> throw HttpStatusException(prefix)
        }
    }
}
