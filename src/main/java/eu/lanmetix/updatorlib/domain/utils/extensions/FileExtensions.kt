/*
 * Deletes the file only if it exists and ignores delete's boolean result.
 */
package eu.lanmetix.updatorlib.domain.utils.extensions

import java.io.File

internal fun File.deleteIfExists() {
    if (exists()) delete()
}
