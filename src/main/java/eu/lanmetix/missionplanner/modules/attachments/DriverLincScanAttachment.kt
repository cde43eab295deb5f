/*
 * Asks an external scanner app, through MainActivity's openScanner launcher, to scan documents for
 * a form field, then imports the returned files as attachments. dispatchOpenScanIntent stores the
 * React context, field id and attachments folder in singleton fields that handleResult reads
 * later. For each returned URI, handleResult rejects empty paths, paths inside this app's data
 * directory and files over the size limit. It copies the rest into the attachments folder and
 * finally emits one success event listing the copied paths. Each rejected item also emits its own
 * fail event, and a null ClipData is reported as a user cancel.
 */
package eu.lanmetix.missionplanner.modules.attachments

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import com.google.gson.Gson
import eu.lanmetix.missionplanner.MainActivity
import eu.lanmetix.missionplanner.MainApplication
import eu.lanmetix.missionplanner.modules.AttachmentModule.FailCode
import eu.lanmetix.missionplanner.utils.FileUtils
import java.io.File
import java.io.IOException
import java.util.Date
import kotlin.math.roundToInt

object DriverLincScanAttachment {
    private const val TAG = "DriverLincScanAttachment"

    private const val EVENT_SCAN_SUCCESS = "eventScanSuccess"
    private const val EVENT_SCAN_FAIL = "eventScanFail"
    /**
     * Passed to AttachmentSizeChecker and also sent in every fail event as maxFileSize.
     */
    private const val MAX_SIZE_IN_MB = 4

    private var reactContext: ReactContext? = null
    private var fieldId: String? = null

    private var attachmentsFolder: File? = null

    /**
     * Targets the same explicit scanner activity as the contract, but carries no mode, type or
     * size extras.
     */
    fun getDLScanIntent(): Intent {
        return Intent(DriverLincScanAttachmentContract.SCAN_ACTION).apply {
            setClassName(
                DriverLincScanAttachmentContract.DL_PACKAGE_NAME,
                DriverLincScanAttachmentContract.DL_SCAN_ACTIVITY_NAME
            )
        }
    }

    fun dispatchOpenScanIntent(
        currentActivity: Activity?,
        reactContext: ReactApplicationContext,
        attachmentsFolder: File,
        fieldId: String,
        mode: String,
        type: String,
        maxSide: Int
    ) {
        Log.d(TAG, "Starting scan with $mode $type(max side = ${maxSide})")
        // The fields are set before launching, so that the ERROR fallback, used when the activity
        // is not a MainActivity or has no launcher, can reach JavaScript.
        this.reactContext = reactContext
        this.fieldId = fieldId
        this.attachmentsFolder = attachmentsFolder
        (currentActivity as? MainActivity)?.openScanner?.launch(ScanOptions(mode, type, maxSide))
            ?: returnScanFail(FailCode.ERROR)
    }

    fun handleResult(clipData: ClipData?) {
        clipData?.let {
            // An empty clip emits a single fail and no success event.
            if (it.itemCount == 0) {
                Log.e(TAG, "DL returned SUCCESS but without any uri's...")
                returnScanFail(FailCode.ERROR)
                return
            }

            // Success scanning pictures, now we move the files in our sandboxed system
            val paths = mutableListOf<String>()
            for (uriIndex in 0 until it.itemCount) {
                val pathClipData = it.getItemAt(uriIndex)
                // A URI without a path becomes an empty string, so the check below catches it.
                val tempPath = pathClipData.uri.path ?: ""
                if (tempPath.isEmpty()) {
                    Log.e(TAG, "DL returned SUCCESS but with en empty path for uri")
                    returnScanFail(FailCode.ERROR)
                    continue
                }

                val scanFile = resolveScanFile(tempPath)
                if (scanFile == null) {
                    Log.e(TAG, "DL returned a path that cannot be used as a scan file: $tempPath")
                    returnScanFail(FailCode.ERROR)
                    continue
                }

                // Check attachment's size
                val fileChecker = AttachmentSizeChecker(scanFile, MAX_SIZE_IN_MB)
                if (!fileChecker.hasValidSize()) {
                    val errorMsg = String.format(
                        "File(%s) too large (%d MB).\nAttachments must take up less than %d MB",
                        tempPath,
                        fileChecker.fileSize.toDouble().roundToInt(),
                        MAX_SIZE_IN_MB
                    )
                    Log.e(TAG, errorMsg)
                    returnScanFail(FailCode.FILE_TOO_LARGE)
                    continue
                }

                // If no folder was stored, the item is skipped without any event.
                attachmentsFolder?.let { folder ->
                    // Generating the destination path for the new attachment
                    // A name without a dot gives no extension
                    val extensionStart = tempPath.lastIndexOf(".").takeIf { it > tempPath.lastIndexOf(File.separator) } ?: tempPath.length
                    // For "/x/doc.pdf" the last dot follows the last separator, giving
                    // "<folder>/SCAN_<millis>.pdf". For "/x.v2/doc" the dot lies in a directory,
                    // so the index falls back to the length and the extension is empty.
                    val path = "${folder.absolutePath}${File.separator}${"SCAN_${Date().time}${tempPath.substring(extensionStart)}"}"

                    // Copy the external scan file pointed by path, to our local directory of attachments for our module/group
                    val sourceFile = scanFile
                    // Only copies that report success are listed; the external file is read, never
                    // moved.
                    if (FileUtils.copy(sourceFile, path))
                        paths.add(path)
                    else {
                        Log.e(TAG, "Copying scan in a file in ${folder.absolutePath}")
                        returnScanFail(FailCode.ERROR)
                    }
                }
            }
            // Emitted even when every item failed, in which case the list is empty.
            returnScanSuccess(paths)
        }
            ?: returnScanFail(FailCode.USER_CANCELED)
    }

    /**
     * Resolves the scan path to its canonical file, or null if it points inside this app's own data directory
     */
    private fun resolveScanFile(path: String): File? {
        return try {
            val file = File(path).canonicalFile
            val dataDir = File(MainApplication.getInstance().applicationInfo.dataDir).canonicalPath
            // With data directory D, "D/files/a.jpg" and D itself are rejected, while "D2/a.jpg"
            // passes because the prefix test appends a separator. Canonicalising first resolves
            // ".." segments and symlinks that would otherwise hide such a path.
            if (file.path == dataDir || file.path.startsWith(dataDir + File.separator)) null else file
        } catch (e: IOException) {
            Log.e(TAG, "Could not resolve scan path $path", e)
            null
        }
    }

    private fun returnScanFail(reason: FailCode) {
        Log.d(TAG, "Returning $EVENT_SCAN_FAIL with reason: $reason")
        // Without a stored context the event is dropped silently.
        val reactContext = this.reactContext ?: return
        val eventEmitter: RCTDeviceEventEmitter =
            reactContext.getJSModule(RCTDeviceEventEmitter::class.java)
        val map: WritableMap = Arguments.createMap().apply {
            putString("fieldId", fieldId)
            putInt("reason", reason.ordinal)
            putInt("maxFileSize", MAX_SIZE_IN_MB)
        }
        eventEmitter.emit(EVENT_SCAN_FAIL, map)
    }

    private fun returnScanSuccess(paths: List<String>) {
        Log.d(TAG, "Returning $EVENT_SCAN_SUCCESS with paths: $paths")
        val reactContext = this.reactContext ?: return
        val eventEmitter: RCTDeviceEventEmitter =
            reactContext.getJSModule(RCTDeviceEventEmitter::class.java)
        val map: WritableMap = Arguments.createMap().apply {
            putString("fieldId", fieldId)
            // Paths are sent as one JSON string rather than a native array, so JavaScript must
            // parse it.
            putString("paths", Gson().toJson(paths))
        }
        eventEmitter.emit(EVENT_SCAN_SUCCESS, map)
    }
}
