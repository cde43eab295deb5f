/*
 * Fetches the raw HTTP response for one file; status checks happen in the repository.
 */
package eu.lanmetix.filesystemlibrary.communication.impl.data.datasource

import eu.lanmetix.filesystemlibrary.communication.api.Credentials
import okhttp3.ResponseBody
import retrofit2.Response

interface CommunicationDatasource {
    suspend fun downloadFile(credentials: Credentials, fileId: String): Response<ResponseBody>
}
