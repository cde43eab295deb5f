/*
 * Downloads data through CommunicationManager and stores it through FilesManager. The same
 * parameter string is passed to downloadFile and as the first argument of saveFile.
 */
package eu.lanmetix.filesystemlibrary.business.impl.usecase

import eu.lanmetix.filesystemlibrary.business.api.FilesManager
import eu.lanmetix.filesystemlibrary.communication.api.CommunicationManager
import eu.lanmetix.filesystemlibrary.shared.core.usecase.UseCase
import eu.lanmetix.filesystemlibrary.shared.core.usecase.getData
import eu.lanmetix.filesystemlibrary.shared.core.usecase.throwException

import javax.inject.Inject

class DownloadAndSaveFileUseCase @Inject constructor(
    private val filesManager: FilesManager,
    private val communicationManager: CommunicationManager
) : UseCase<String, Unit>() {

    override val tag: String
        get() = "DownloadAndSaveFileUseCase"

    override suspend fun execute(parameters: String) {
        val outcome = communicationManager.downloadFile(parameters)
        val data = outcome.getData()
        // A null payload is treated as failure: the outcome goes to throwException and nothing is
        // saved.
        if (data != null) {
            filesManager.saveFile(parameters, data)
        } else {
            outcome.throwException()
        }
    }
}
