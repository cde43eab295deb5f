/*
 * Takes a photo for a form field and reports the outcome to JavaScript as device events.
 * dispatchTakePictureIntent first checks that there is an activity and a camera. It then creates a
 * temporary JPEG in the attachments folder, wraps it in a FileProvider URI and launches
 * MainActivity's takePicture launcher with that URI. handleResult is later called with whether a
 * picture was taken. The two calls share the singleton fields, so a second dispatch before the
 * result overwrites the pending field id and context.
 */
package eu.lanmetix.missionplanner.modules.attachments

import android.app.Activity
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import eu.lanmetix.missionplanner.MainActivity
import eu.lanmetix.missionplanner.MainApplication
import eu.lanmetix.missionplanner.modules.AttachmentModule
import eu.lanmetix.missionplanner.modules.AttachmentModule.FailCode
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

object CameraAttachment {
    private const val TAG = "CameraAttachment"

    private const val EVENT_CAMERA_SUCCESS = "eventCameraSuccess"
    private const val EVENT_CAMERA_FAIL = "eventCameraFail"

    /**
     * Set by dispatch and cleared by handleResult; while either is null, handleResult emits no
     * event.
     */
    private var reactContext: ReactContext? = null
    private var fieldId: String? = null

    /**
     * Written by createImageFile and never cleared, so it always holds the most recently created
     * temp file.
     */
    private var sCurrentPath : String? = null

    private fun returnCameraSuccess(reactContext : ReactContext, fieldId: String, path: String?) {
        Log.d(TAG, "Returning $EVENT_CAMERA_SUCCESS with path: $path")
        val eventEmitter: RCTDeviceEventEmitter = reactContext.getJSModule(RCTDeviceEventEmitter::class.java)
        val map: WritableMap = Arguments.createMap().apply {
            putString("fieldId", fieldId)
            putString("path", path)
        }
        eventEmitter.emit(EVENT_CAMERA_SUCCESS, map)
    }

    private fun returnCameraFail(reactContext: ReactContext, fieldId: String, reason: FailCode) {
        Log.d(TAG, "Returning $EVENT_CAMERA_FAIL with reason: $reason")
        val eventEmitter: RCTDeviceEventEmitter = reactContext.getJSModule(RCTDeviceEventEmitter::class.java)
        val map: WritableMap = Arguments.createMap().apply {
            putString("fieldId", fieldId)
            // The reason is sent as the enum ordinal, so the JavaScript side depends on the
            // declaration order of FailCode.
            putInt("reason", reason.ordinal)
        }
        eventEmitter.emit(EVENT_CAMERA_FAIL, map)
    }

    /*
     * Launches the camera; if there is no activity or no camera, emits the camera fail event instead
     */
    fun dispatchTakePictureIntent(currentActivity: Activity?, reactContext: ReactContext, attachmentsFolder: File, fieldId: String) {
        if (currentActivity == null) {
            Log.e(TAG, "Current activity doesn't exist, shouldn't happen, cancelling camera intent")
            returnCameraFail(reactContext, fieldId, FailCode.ERROR)
            return
        }

        if(!reactContext.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            Log.e(TAG, "Device has no camera")
            returnCameraFail(reactContext, fieldId, FailCode.RESOURCE_NOT_FOUND)
            return
        }

        // These are stored only after both checks pass; the early failures use the parameters
        // directly and leave nothing pending.
        this.fieldId = fieldId
        this.reactContext = reactContext
        // Create the File where the photo should go
        var photoURI : Uri? = null
        try {
            val photoFile: File = createImageFile(attachmentsFolder)
            // Continue only if the File was successfully created
            photoURI = FileProvider.getUriForFile(
                MainApplication.getInstance(),
                MainApplication.getInstance().packageName + ".provider",
                photoFile
            )
        } catch (ex: IOException) {
            Log.e(TAG, "Could not create the photo file", ex)
            returnCameraFail(reactContext, fieldId, FailCode.ERROR)
            return
        }

        (currentActivity as? MainActivity)?.takePicture?.launch(photoURI)
    }

    fun handleResult(res: Boolean) {
        if(res) {
            if (this.reactContext != null && this.fieldId != null) {
                // On success the camera has written into the file created at dispatch, so that
                // file's path is reported.
                returnCameraSuccess(reactContext!!, fieldId!!, sCurrentPath)
            }
        } else {
            // A cancelled or failed capture leaves the pre-created temp file empty, so it is
            // deleted here.
            sCurrentPath?.let {
                Log.d(TAG, "Deleting $it")
                File(it).delete()
            }
            if (this.reactContext != null && this.fieldId != null) {
                returnCameraFail(reactContext!!, fieldId!!, FailCode.USER_CANCELED)
            }
        }
        // Cleared for both outcomes, so a repeated result without a new dispatch emits nothing.
        reactContext = null
        fieldId = null
    }

    /**
     * Create a temporary image file in the attachments folder and remember its path
     */
    @Throws(IOException::class)
    private fun createImageFile(attachmentsFolder: File) = File.createTempFile(
        SimpleDateFormat(AttachmentModule.DATE_FORMAT).let { f -> "IMG_${f.format(Date())}_" },
        ".jpg",
        attachmentsFolder
    ).apply {
        // createTempFile adds random characters between the "IMG_<date>_" prefix and ".jpg", so
        // names stay unique even within one timestamp.
        sCurrentPath = absolutePath
    }
}
