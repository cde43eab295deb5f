package eu.lanmetix.filesystemlibrary.api

import java.io.IOException

import kotlinx.coroutines.flow.Flow

/**
 * Note: Must call [init] before any other method of this interface.
 *
 * Note: Must call [finish] when done.
 */
interface FileSystemClient {

    /**
     * Must be called before any other method of this interface.
     * Defaults to [FileSystemEnvironment.PRODUCTION]
     */
    fun init(credentials: FileSystemCredentials, environment: FileSystemEnvironment = FileSystemEnvironment.PRODUCTION)

    /**
     * Must be called when done with the client
     * */
    fun finish()

    /*Downloading */

    /**
     * Download the file with the specified [fileId].
     * Errors should be handled by the caller.
     * @param statusCallback optional callback to be notified of the file status
     */
    fun downloadFile(fileId: String, statusCallback: ((FileStatus) -> Unit)? = null)

    /**
     * Download multiple files.
     * Errors should be handled by the caller.
     * @param fileIds the files to download
     * @param statusCallback optional callback to be notified of the files status
     * */
    fun downloadFiles(
        fileIds: Array<String>,
        statusCallback: ((Map<String, FileStatus>) -> Unit)? = null
    )

    /**
     * Download the file with the specified [fileId], observing its status.
     * Errors should be handled by the caller.
     */
    fun observeDownloadFile(fileId: String): Flow<FileStatus>

    /**
     * Download multiple files, observing their status.
     * Errors should be handled by the caller.
     * */
    fun observeDownloadFiles(vararg fileIds: String): Flow<Map<String, FileStatus>>

    /**
     *  Stops the download of the file with the specified [fileId]
     * */
    fun cancelDownload(fileId: String)

    /**
     * Stops all downloads
     * */
    fun cancelAllDownloads()

    /* File operations */

    /**
     * Throw [IOException] when cannot open the file
     */
    @Throws(IOException::class)
    fun openFile(fileId: String, fileType: String)

    /**
     *
     * Add or replaces all the given [fileOpeners].
     *
     * @param fileOpeners a map containing of {fileExtension : fullyQualifiedClassName}.
     * E.g: "pdf" : "eu.lanmetix.fileopeners.OpenPdfIntent", meaning files with the extension ".pdf"
     * can be opened by creating an intent of type [eu.lanmetix.fileopeners.OpenPdfIntent]
     */
    fun setFileOpeners(fileOpeners: Map<String, String>)

    /**
     * Deletes the file with the passed [fileId]
     */
    fun deleteFile(fileId: String)

    /**
     * Deletes all the files with the given [fileIds]
     */
    fun deleteFiles(vararg fileIds: String)

    /**
     * Deletes all files
     */
    fun deleteAllFiles()

    /**
     * @return the status of the file with the passed [fileId]
     * */
    fun getFileStatus(fileId: String): FileStatus

    /**
     * @return the number of files that have been downloaded
     * */
    fun getNumFilesDownloaded(): Int
}
