package eu.lanmetix.missionplanner.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

object PathUtil {

    /**
     * The file path behind a file or media content URI, or null when it has none.
     */
    @JvmStatic
    fun getPath(context: Context, uri: Uri): String? {
        if (ContentResolver.SCHEME_FILE == uri.scheme) return uri.path
        @Suppress("DEPRECATION")
        val column = MediaStore.MediaColumns.DATA
        return context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use { cursor ->
            val index = cursor.getColumnIndex(column)
            if (index != -1 && cursor.moveToFirst()) cursor.getString(index) else null
        }
    }

    @JvmStatic
    fun getFileNameFromPath(path: String): String = path.substringAfterLast(File.separatorChar)
}
