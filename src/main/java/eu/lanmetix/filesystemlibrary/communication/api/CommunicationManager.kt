package eu.lanmetix.filesystemlibrary.communication.api

import eu.lanmetix.filesystemlibrary.shared.core.usecase.Outcome

/**
 * downloadFile suspends, so it must be called from a coroutine or another suspend function.
 */
interface CommunicationManager {
    /**
     * Sets user's credentials
     *
     * @param credentials
     */
    fun setCredentials(credentials: Credentials)

    /**
     * @return True if Credentials are present on the device.
     */
    fun hasCredentials(): Boolean

    /**
     * Clear current credentials
     */
    fun clearCredentials()

    /**
     * Download file with [fileId]
     *
     * @param fileId
     * @return Outcome holding the downloaded file content
     */
    suspend fun downloadFile(fileId: String): Outcome<ByteArray>
}
