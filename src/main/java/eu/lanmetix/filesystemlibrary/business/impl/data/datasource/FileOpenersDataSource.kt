/*
 * Declares reading and wholesale replacement of a string-to-string map of file openers.
 */
package eu.lanmetix.filesystemlibrary.business.impl.data.datasource

interface FileOpenersDataSource {

    fun getFileOpeners(): Map<String, String>

    fun setFileOpeners(fileOpeners: Map<String, String>)
}
