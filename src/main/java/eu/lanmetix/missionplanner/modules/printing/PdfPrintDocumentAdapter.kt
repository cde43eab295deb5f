/*
 * Hands an already generated PDF file to the Android print framework. Layout reports a document
 * named after the file with an unknown page count. onWrite streams the file's bytes unchanged into
 * the descriptor the framework supplies, reporting cancellation, success or failure through the
 * callback.
 */
package eu.lanmetix.missionplanner.modules.printing

import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.util.Log

import eu.lanmetix.missionplanner.utils.PathUtil

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * pathName is read only in onWrite, where a missing or unreadable file ends in onWriteFailed.
 */
class PdfPrintDocumentAdapter(private val pathName: String) : PrintDocumentAdapter() {

    override fun onLayout(
        oldAttributes: PrintAttributes?,
        newAttributes: PrintAttributes,
        cancellationSignal: CancellationSignal,
        layoutResultCallback: LayoutResultCallback,
        bundle: Bundle?
    ) {
        if (cancellationSignal.isCanceled) {
            layoutResultCallback.onLayoutCancelled()
        } else {
            val builder = PrintDocumentInfo.Builder(PathUtil.getFileNameFromPath(pathName))
            builder.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
            val info = builder.build()
            // Layout counts as changed whenever the attributes differ, including the first call,
            // where oldAttributes is null.
            layoutResultCallback.onLayoutFinished(info, newAttributes != oldAttributes)
        }
    }

    override fun onWrite(
        pageRanges: Array<PageRange>?,
        parcelFileDescriptor: ParcelFileDescriptor,
        cancellationSignal: CancellationSignal,
        writeResultCallback: WriteResultCallback
    ) {
        try {
            FileInputStream(File(pathName)).use { input ->
                FileOutputStream(parcelFileDescriptor.fileDescriptor).use { output ->
                    val buf = ByteArray(16384)
                    var bytesRead: Int
                    // read returns -1 at end of file, and the cancellation check between 16 KB
                    // chunks stops copying early, leaving partial output.
                    while (input.read(buf).also { bytesRead = it } >= 0) {
                        if (cancellationSignal.isCanceled) {
                            break
                        }
                        output.write(buf, 0, bytesRead)
                    }
                    if (cancellationSignal.isCanceled) {
                        writeResultCallback.onWriteCancelled()
                    } else {
                        // ALL_PAGES is reported whatever pageRanges asked for, since the whole
                        // file is copied.
                        writeResultCallback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception from opening, reading or writing is logged and reported as a failed
            // write with its message.
            Log.d(TAG, e.message, e)
            writeResultCallback.onWriteFailed(e.message)
        }
    }

    companion object {
        const val TAG = "PdfPrintDocumentAdapter"
    }

}
