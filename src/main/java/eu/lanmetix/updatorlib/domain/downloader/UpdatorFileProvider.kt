/*
 * Adds nothing to FileProvider and only gives the library its own provider class.
 */
package eu.lanmetix.updatorlib.domain.downloader

import androidx.core.content.FileProvider

class UpdatorFileProvider : FileProvider()
