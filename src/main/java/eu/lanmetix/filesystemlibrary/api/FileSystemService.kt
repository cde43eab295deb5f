package eu.lanmetix.filesystemlibrary.api

/**
 * These services are used to download files.
 */
enum class FileSystemService {
    /**
     * Renaming a constant changes its name string, and any lookup by name would then stop
     * matching.
     */
    MP,
    SC
}
