/*
 * Empty FileProvider subclass that gives the library its own provider class.
 */
package eu.lanmetix.filesystemlibrary.business.impl.domain

import androidx.core.content.FileProvider

class FileSystemLibraryProvider : FileProvider()
