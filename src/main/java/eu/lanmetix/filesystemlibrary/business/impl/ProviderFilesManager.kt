/*
 * Keeps downloaded file bytes as files named by their id in a private folder under the app's
 * internal files directory, and opens, checks, counts and deletes them. The suspend save and
 * delete methods switch to the injected IO dispatcher, while openFile, isDownloaded and the count
 * run on the caller's thread. To open a PDF, the stored file is first copied to a sibling with a
 * ".pdf" suffix, and that copy is handed to OpenFileUseCase. Saving and deleting remove that copy
 * along with the file, and the count skips it while its source exists. Opener mappings pass
 * straight through to FileOpenersRepository.
 */
package eu.lanmetix.filesystemlibrary.business.impl

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import eu.lanmetix.filesystemlibrary.business.api.FilesManager
import eu.lanmetix.filesystemlibrary.business.impl.domain.FileOpenersRepository
import eu.lanmetix.filesystemlibrary.business.impl.usecase.OpenFileUseCase
import eu.lanmetix.filesystemlibrary.shared.core.di.IoDispatcher
import java.io.File
import java.io.FileOutputStream
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import timber.log.Timber

class ProviderFilesManager @Inject constructor(
    @ApplicationContext private val context: Context,
    @IoDispatcher private val ioDispatcher: CoroutineDispatcher,
    private val openFileUseCase: OpenFileUseCase,
    private val fileOpenersRepository: FileOpenersRepository
) : FilesManager {

    /**
     * Only a path: the folder is created by saveFile, so every other method checks that it exists
     * before using it.
     */
    private val downloadFolder = File(context.filesDir, FOLDER)

    override suspend fun saveFile(fileId: String, fileData: ByteArray) = withContext(ioDispatcher) {
        val file = getDownloadedFile(fileId)

        // FileOutputStream cannot create missing parent folders, so the folder must exist before
        // the write below.
        if (!downloadFolder.exists()) {
            downloadFolder.mkdirs()
        }

        // An existing file with the same id is overwritten, not appended to, and the PDF copy that
        // openFile made of it is dropped, so the next open copies the new data.
        File(file.absolutePath + ".pdf").delete()
        FileOutputStream(file).use { it.write(fileData) }
    }

    override suspend fun deleteFile(fileId: String) = withContext(ioDispatcher) {
        if (downloadFolder.exists()) {
            // Matches the file saved under the id and its PDF copy
            (downloadFolder.listFiles() ?: emptyArray()).filter {
                // The ".pdf" copies that openFile creates go too, e.g. id "42" matches both "42"
                // and "42.pdf".
                it.name == fileId || it.name == "$fileId.pdf"
            }.forEach { file ->
                val composedId = file.name
                // Rebuilding the path from the listed name gives the same file, e.g. "42.pdf"
                // resolves back to that copy in the folder.
                val fileToDelete = getDownloadedFile(composedId)

                if (fileToDelete.exists()) {
                    if (fileToDelete.delete()) {
                        Timber.i("File: ${file.name} deleted")
                    } else {
                        Timber.w("File: ${file.name} failed to delete")
                    }
                } else {
                    Timber.i("File: ${file.name} doesn't exist")
                }

            }
        } else {
            Timber.i("Nothing to delete: nothing was download yet")
        }
    }

    override suspend fun deleteAllFiles() = withContext(ioDispatcher) {
        if (downloadFolder.exists()) {
            // This also removes the folder itself, so the next saveFile recreates it through
            // mkdirs.
            val result = downloadFolder.deleteRecursively()
            if (result) {
                Timber.i("All files deleted")
            } else {
                Timber.w("Something went wrong. Maybe some files are not deleted")
            }
        } else {
            Timber.i("Nothing to delete: nothing was download yet")
        }
    }

    /**
     * Not suspend, so a PDF copy is written on the calling thread.
     */
    override fun openFile(fileId: String, fileType: String) {
        if (downloadFolder.exists()) {
            var file = getDownloadedFile(fileId)

            if (file.exists()) {
                if (fileType == "application/pdf") {
                    Timber.i("Adding the extension for PDF")
                    val newName = file.absolutePath + ".pdf"
                    val fileCopy = File(newName)
                    // An existing copy is reused, because saveFile deletes it whenever new data
                    // arrives. This check also keeps copyTo from failing on an existing target,
                    // since it does not overwrite by default.
                    if (!fileCopy.exists()) {
                        file.copyTo(fileCopy)
                        // If the copy is missing, file still points at the original, so it is
                        // opened without the extension.
                        if (!fileCopy.exists()) {
                            Timber.e("Fail adding the PDF extension to file ${file.name}")
                        } else {
                            file = fileCopy
                        }
                    } else {
                        file = fileCopy
                    }
                }

                Timber.d("Opening file: ${file.absolutePath}, $fileType...")
                openFileUseCase.invoke(OpenFileUseCase.Params(file, fileType))
            } else {
                Timber.w("File not found: $fileId")
            }
        } else {
            Timber.i("File not found: nothing was download yet")
        }
    }

    override fun isDownloaded(fileId: String): Boolean {
        return getDownloadedFile(fileId).exists()
    }

    override fun getNumFilesDownloaded(): Int {
        // The ".pdf" copies that openFile makes of downloaded files are not counted.
        return if (downloadFolder.exists()) downloadFolder.listFiles()?.count {
            // For example, "42" and "42.pdf" together count as 1, while a lone "report.pdf" with
            // no "report" beside it counts as 1.
            !(it.name.endsWith(".pdf") && getDownloadedFile(it.name.removeSuffix(".pdf")).exists())
        } ?: 0
        else 0
    }

    override fun setFileOpeners(fileOpeners: Map<String, String>) {
        fileOpenersRepository.setFileOpeners(fileOpeners)
    }

    /**
     * Maps an id to its path without checking that the file exists.
     */
    private fun getDownloadedFile(fileId: String): File = File(downloadFolder, fileId)

    companion object {
        private const val FOLDER = "fileSystemLib"
    }
}
