/*
 * Exposes credential storage and file download through CommunicationManager, keeping credentials
 * in CredentialsRepository and handing them to DownloadFileUseCase on each download. downloadFile
 * depends on credentials having been set first; without them it fails before the use case is
 * called.
 */
package eu.lanmetix.filesystemlibrary.communication.impl.presentation

import eu.lanmetix.filesystemlibrary.communication.api.CommunicationManager
import eu.lanmetix.filesystemlibrary.communication.api.Credentials
import eu.lanmetix.filesystemlibrary.communication.api.exception.ForbiddenException
import eu.lanmetix.filesystemlibrary.communication.impl.domain.CredentialsRepository
import eu.lanmetix.filesystemlibrary.communication.impl.domain.usecase.DownloadFileUseCase
import eu.lanmetix.filesystemlibrary.shared.core.usecase.Outcome
import javax.inject.Inject

class CommunicationManagerImpl @Inject constructor(
    private val credentialsRepository: CredentialsRepository,
    private val downloadFileUseCase: DownloadFileUseCase
) : CommunicationManager {

    override fun setCredentials(credentials: Credentials) {
        credentialsRepository.save(credentials)
    }

    override fun clearCredentials() {
        // Clearing saves null, the same value that hasCredentials and downloadFile treat as absent
        // credentials.
        credentialsRepository.save(null)
    }

    override fun hasCredentials(): Boolean = credentialsRepository.getCredentials() != null

    override suspend fun downloadFile(fileId: String): Outcome<ByteArray> {
        // Credentials are read from the repository on every call, not held here; a null result
        // returns a Failure with ForbiddenException and skips the use case.
        val credentials = credentialsRepository.getCredentials() ?: return Outcome.Failure(
            ForbiddenException(message = "Missing credentials")
        )

        val params = DownloadFileUseCase.Params(credentials = credentials, fileId = fileId)
        return downloadFileUseCase(params)
    }
}
