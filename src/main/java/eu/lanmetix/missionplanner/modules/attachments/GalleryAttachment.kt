/*
 * Opens the system picker for images through MainActivity's launcher. When the chosen Uri comes
 * back through handleResult, it copies the image into the attachments folder and reports the
 * outcome to React Native as a device event. The field id, React context and folder of the pending
 * request are kept in shared mutable fields, so dispatchOpenGalleryIntent must run before
 * handleResult, and a second dispatch overwrites the first request's state. Every failure goes
 * through the private returnFail, which emits a fail event tagged with the field id and then
 * clears that state; the success path emits the copied path and leaves the state set.
 */
package eu.lanmetix.missionplanner.modules.attachments

import android.app.Activity
import android.net.Uri
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.DeviceEventManagerModule
import eu.lanmetix.missionplanner.MainActivity
import eu.lanmetix.missionplanner.modules.AttachmentModule.FailCode
import eu.lanmetix.missionplanner.utils.PathUtil
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

object GalleryAttachment {

    private const val TAG = "GalleryAttachment"

    // The maximum file size for attachments in megabytes
    private const val MAX_SIZE_IN_MB = 16

    // Supported events
    private const val EVENT_OPEN_GALLERY_SUCCESS = "eventOpenGallerySuccess"
    private const val EVENT_OPEN_GALLERY_FAIL = "eventOpenGalleryFail"

    // Storing data for the pending open gallery request
    private var fieldId: String? = null
    private var reactContext: ReactContext? = null
    private var attachmentsFolder: File? = null

    fun dispatchOpenGalleryIntent(
        activity: Activity?,
        reactContext: ReactContext,
        attachmentsFolder: File,
        fieldId: String
    ) {
        // State is stored before the activity check so the fail event for a missing activity can
        // still reach the JS side with this field id.
        GalleryAttachment.fieldId = fieldId
        GalleryAttachment.reactContext = reactContext
        GalleryAttachment.attachmentsFolder = attachmentsFolder
        if (activity == null) {
            // This should not happen
            Log.e(
                TAG,
                "Current activity doesn't exist, shouldn't happen, cancelling open gallery intent"
            )
            // TODO: Change error response to something comprehensive like code 500 - internal error
            returnFail(FailCode.ERROR)
            return
        }
        (activity as? MainActivity)?.openGallery?.launch("image/*") ?: run {
            Log.e(TAG, "Device has no gallery")
            returnFail(FailCode.RESOURCE_NOT_FOUND)
        }
    }

    /**
     * Receives the picker's result; a null Uri means nothing was chosen and is reported as
     * USER_CANCELED.
     */
    fun handleResult(data: Uri?) {
        if (data == null) {
            Log.e(TAG, "User canceled")
            returnFail(FailCode.USER_CANCELED)
            return
        }
        // The expression is true when the path is null as well as when it is empty; both cases
        // fail as ERROR.
        if ((data.path?.isEmpty() != false)) { // TODO: I don't think this is the right way to check if image was not selected
            Log.e(TAG, "Returning null data from 'open gallery intent'")
            // TODO: Change error response to something comprehensive like code 500 - internal error
            returnFail(FailCode.ERROR)
            return
        }
        Log.d(TAG, "Image selected: ${data.path}")
        var imagePath: String? = null
        // PathUtil turns the Uri into a file path and the file is copied; if the folder, the
        // context or the resolved path is null, imagePath stays null and the check below fails the
        // request.
        attachmentsFolder?.let { attachmentFilesFolder ->
            reactContext?.let { context ->
                val imageOriginalPath = PathUtil.getPath(context, data)
                if (imageOriginalPath != null) {
                    imagePath =
                        moveImageFileToAttachments(imageOriginalPath, attachmentFilesFolder.absolutePath)
                }
            }
        }
        // moveImageFileToAttachments returns "" on any failure, so this check catches copy errors
        // as well as the null case.
        if (imagePath.isNullOrEmpty()) {
            // TODO: Change error response to something comprehensive like code 500 - internal error
            returnFail(FailCode.ERROR)
            return
        }
        imagePath?.let { imagePathLet ->
            val file = File(imagePathLet)
            if (!file.exists()) {
                Log.e(
                    TAG,
                    "Copied file to attachments folder does not exist. Returning null data from 'open gallery intent'"
                )
                // TODO: Change error response to something comprehensive like code 500 - internal error
                returnFail(FailCode.ERROR)
                return
            }
            // The size is checked only after the copy, so an image that AttachmentSizeChecker
            // rejects is deleted from the attachments folder while its source file is left in
            // place.
            val fileChecker = AttachmentSizeChecker(file, MAX_SIZE_IN_MB)
            if (!fileChecker.hasValidSize()) {
                returnFail(FailCode.FILE_TOO_LARGE)
                Log.i(
                    TAG,
                    "Deleting file: ${file.absolutePath} (${fileChecker.getFileSize()} MB): File too large. Attachments must take up less than $MAX_SIZE_IN_MB MB"
                )
                // A failed delete is only logged; the request has already been reported as
                // FILE_TOO_LARGE.
                if (!file.delete()) {
                    Log.w(TAG, "File could not be deleted! ${file.absolutePath}")
                }
                return
            }

            // Success needs both stored values; if either has been cleared, no event is sent.
            reactContext?.let { ractContext ->
                fieldId?.let { fieldId ->
                    returnSuccess(ractContext, fieldId, imagePathLet)
                }
            }
        }
    }

    /**
     * Sends the fail event only while a request is pending, then clears all three fields so a
     * later result finds no stored request.
     */
    private fun returnFail(errorCode: FailCode) {
        reactContext?.let { context ->
            fieldId?.let { fieldId ->
                returnFail(context, fieldId, errorCode)
            }
        }
        fieldId = null
        reactContext = null
        attachmentsFolder = null
    }

    /**
     * Emits the success event through RCTDeviceEventEmitter as a map with "fieldId" and "path"
     * keys.
     */
    private fun returnSuccess(reactContext: ReactContext, fieldId: String, imagePath: String) {
        Log.d(TAG, "Returning $EVENT_OPEN_GALLERY_SUCCESS with path: $imagePath")
        val eventEmitter = reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        val messageMap = Arguments.createMap().apply {
            putString("fieldId", fieldId)
            putString("path", imagePath)
        }
        eventEmitter.emit(EVENT_OPEN_GALLERY_SUCCESS, messageMap)
    }

    private fun returnFail(reactContext: ReactContext, fieldId: String, reason: FailCode) {
        Log.d(TAG, "Returning $EVENT_OPEN_GALLERY_FAIL with reason: $reason")
        val eventEmitter =
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        val messageMap = Arguments.createMap().apply {
            putString("fieldId", fieldId)
            // The reason travels as the FailCode ordinal, so reordering FailCode's entries changes
            // the numbers the JS side receives.
            putInt("reason", reason.ordinal)
            // The size limit is sent with every failure, not only FILE_TOO_LARGE.
            putInt("maxFileSize", MAX_SIZE_IN_MB)
        }
        eventEmitter.emit(EVENT_OPEN_GALLERY_FAIL, messageMap)
    }


    // Method to move image from its original location to the attachments folder
    private fun moveImageFileToAttachments(
        imageOriginalPath: String,
        imageDestinationFolderPath: String
    ): String {
        // Holds "" until the copy succeeds, so a missing source or a thrown exception yields "",
        // which handleResult treats as failure.
        var imageNewPath = ""
        try {
            val imageOriginalFile = File(imageOriginalPath)
            if (!imageOriginalFile.exists()) {
                Log.e(TAG, "Image file  '$imageOriginalPath' doesn't exist")
                return ""
            }
            // The copy keeps the source file name, with the time before it when an attachment
            // already has that name, and the source file is left in place.
            val imageDestinationFile = File(
                imageDestinationFolderPath + File.separator + imageOriginalFile.name
            ).let { if (it.exists()) File(it.parent, "${System.currentTimeMillis()}_${it.name}") else it }
            // Overwrite is true, so a timestamped name that already exists is replaced instead of
            // making copyTo throw.
            val movedImageFile =
                imageOriginalFile.copyTo(imageDestinationFile, true)
            imageNewPath = movedImageFile.path
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            Log.e(TAG, "Exception while copying image file to attachments folder")
        } catch (e: IOException) {
            e.printStackTrace()
            Log.e(TAG, "Exception while copying image file to attachments folder")
        }

        return imageNewPath
    }

}
