/*
 * Domain contract for reading and replacing the mimetype-to-opener-package map.
 */
package eu.lanmetix.filesystemlibrary.business.impl.domain

interface FileOpenersRepository {

    fun getFileOpeners(): Map<String, String>

    fun setFileOpeners(fileOpeners: Map<String, String>)
}
