package eu.lanmetix.filesystemlibrary.api

/**
 * Represents the status of a downloaded file
 */
enum class FileStatus {
    /**
     * Every status callback and flow in FileSystemClient reports one of these values.
     */
    NOT_DOWNLOADED, DOWNLOADING, DOWNLOADED
}
