/*
 * Forwards reads and writes of the file-opener map straight to the injected data source, with no
 * caching or transformation of its own.
 */
package eu.lanmetix.filesystemlibrary.business.impl.data.repository

import eu.lanmetix.filesystemlibrary.business.impl.data.datasource.FileOpenersDataSource
import eu.lanmetix.filesystemlibrary.business.impl.domain.FileOpenersRepository

import javax.inject.Inject

class LocalFileOpenersRepository @Inject constructor(
    private val fileOpenersDataSource: FileOpenersDataSource
) : FileOpenersRepository {

    override fun getFileOpeners(): Map<String, String> {
        return fileOpenersDataSource.getFileOpeners()
    }

    override fun setFileOpeners(fileOpeners: Map<String, String>) {
        fileOpenersDataSource.setFileOpeners(fileOpeners)
    }
}
