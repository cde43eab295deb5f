package eu.lanmetix.filesystemlibrary.business.api

import java.io.IOException

/**
 * Manage files: saving, opening, deleting
 */
interface FilesManager {

    /**
     * @param fileId the id of the file, e.g: id3
     * @param fileData the bytes of the file to be saved
     */
    suspend fun saveFile(fileId: String, fileData: ByteArray)

    /**
     * Deletes the file with the specified [fileId]
     */
    suspend fun deleteFile(fileId: String)

    /**
     * Deletes all files
     */
    suspend fun deleteAllFiles()

    /**
     * @param fileId the id of the file to open
     * @param fileType the type of the file to open, e.g: "pdf"
     */
    @Throws(IOException::class)
    fun openFile(fileId: String, fileType: String)

    /**
     *
     * Sets the [fileOpeners] which define how each file type is opened.
     *
     * @param fileOpeners a map containing of {fileType : fullyQualifiedClassName}.
     * E.g: "pdf" : "eu.lanmetix.fileopeners.OpenPdfIntent", meaning files with the extension ".pdf"
     * can be opened by creating an intent of type [eu.lanmetix.fileopeners.OpenPdfIntent]
     */
    fun setFileOpeners(fileOpeners: Map<String, String>)


    /**
     * Not suspending, unlike saveFile and the delete calls, so it can be called outside a
     * coroutine. It takes the id alone, so this check does not depend on the file type passed to
     * openFile.
     */
    fun isDownloaded(fileId: String): Boolean

    /**
     * @return the number of files that have been downloaded
     * */
    fun getNumFilesDownloaded(): Int
}
