/*
 * Keeps the file-opener map only in memory in one singleton, so each set replaces the previous map
 * and nothing is persisted.
 */
package eu.lanmetix.filesystemlibrary.business.impl.data.datasource

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LocalFileOpenersDataSource @Inject constructor() : FileOpenersDataSource {

    /**
     * Starts empty, so every lookup misses until setFileOpeners is called.
     */
    private var fileOpeners: Map<String, String> = emptyMap()

    override fun getFileOpeners(): Map<String, String> = fileOpeners

    override fun setFileOpeners(fileOpeners: Map<String, String>) {
        this.fileOpeners = fileOpeners
    }
}
