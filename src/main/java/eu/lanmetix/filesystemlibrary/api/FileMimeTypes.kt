package eu.lanmetix.filesystemlibrary.api

/**
 * The mimetypes the library knows how to open.
 */
enum class FileMimeTypes(val mimetype: String) {
    PDF("application/pdf")
}
