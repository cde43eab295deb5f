/*
 * Maps the datasource contract onto the Retrofit ServiceAPI by spreading each Credentials field
 * into its own request header, next to the file id.
 */
package eu.lanmetix.filesystemlibrary.communication.impl.data.datasource.remote

import eu.lanmetix.filesystemlibrary.communication.api.Credentials
import eu.lanmetix.filesystemlibrary.communication.impl.data.datasource.CommunicationDatasource
import javax.inject.Inject

class RemoteCommunicationDatasource @Inject constructor(private val serviceAPI: ServiceAPI): CommunicationDatasource {
    /**
     * Content-Type keeps its ServiceAPI default, and the response is returned without any status
     * check.
     */
    override suspend fun downloadFile(credentials: Credentials, fileId: String) =
        serviceAPI.downloadFile(
            customer = credentials.customer,
            username = credentials.username,
            password = credentials.password,
            service = credentials.downloadServiceId,
            isDriver = credentials.isDriver,
            id = fileId
        )
}
