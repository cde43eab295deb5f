package eu.lanmetix.filesystemlibrary.business.api

/**
 * Credentials arrive here as plain strings, with the service as a String rather than
 * FileSystemService. isInitialized reports only that setCredentials ran, not that the credentials
 * work.
 */
interface DownloadsManager {

    /**
     * Sets the credentials used to download the files
     */
    fun setCredentials(customer: String, username: String, password: String, downloadServiceId: String, isDriver: Boolean)

    /**
     * Clear credentials
     */
    fun clearCredentials()

    /**
     * Downloads the file asynchronously.
     * @param fileId the id of the file to be downloaded
     * @param onDownloadFinished (Function1<Boolean, Unit>) callback when download finished (either true or false)
     */
    fun downloadFile(fileId: String, onDownloadFinished: (Boolean) -> Unit)

    /**
     * Stops the download of the file asynchronously
     */
    fun cancelDownload(fileId: String)

    /**
     * Stops the download of all files asynchronously
     */
    fun cancelAllDownloads()

    /**
     * @return true if the file is downloading
     */
    fun isDownloading(fileId: String): Boolean

    /**
     * @return true if setCredentials function was called
     */
    fun isInitialized(): Boolean
}
