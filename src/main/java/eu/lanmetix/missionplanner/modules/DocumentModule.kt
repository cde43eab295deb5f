package eu.lanmetix.missionplanner.modules

import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import eu.lanmetix.filesystemlibrary.api.FileStatus
import eu.lanmetix.filesystemlibrary.api.FileSystemCredentials
import eu.lanmetix.filesystemlibrary.api.FileSystemEnvironment
import eu.lanmetix.filesystemlibrary.api.FileSystemService
import eu.lanmetix.missionplanner.MainApplication
import eu.lanmetix.missionplanner.intents.Intents
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.cancellable

class DocumentModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    /**
     * SupervisorJob keeps one failed file observation from cancelling the others. Main.immediate
     * runs collection on the main thread, starting without a re-dispatch when already there.
     */
    private val myScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)  // CoroutineScope with cancellation support

    companion object {
        const val TAG = "DocumentModule"

        // Documents
        const val DOCUMENT_FILE_ID = "documentFileId"
        const val PROMISE_FILE_STATUS = "fileStatus"
        const val PROMISE_NUM_FILES_DOWNLOADED = "num_files_downloaded"
        private const val CONFIG_OPENERS_MIMETYPE = "mimetype"
        private const val CONFIG_OPENERS_PACKAGE = "package"

        /** Sends an event to React Native. */
        @JvmStatic
        fun sendEvent(reactContext: ReactContext, eventName: String, params: WritableMap?) {
            Log.d(TAG, "Sending event: $eventName with params: $params")
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(eventName, params)
        }
    }

    /** Observations end with the React context they send events to. */
    override fun invalidate() {
        myScope.cancel()
        super.invalidate()
    }

    /**
     * Initialize the Document module and FSC library.
     *
     * @param customer The customer's name to be used to connect to the documents server.
     * @param username The username of the account to access the server with.
     * @param password The password of the account to access the server with.
     * @param loginAsDriver A flag to connect to the server as a driver.
     * @param environment An index (0 for PRODUCTION, 1 for BETA) for the environment to be used.
     */
    @ReactMethod
    fun init(customer: String, username: String, password: String, loginAsDriver: Boolean, environment: Int) {
        // Only 1 selects BETA; any other value, not just 0, falls back to PRODUCTION.
        val systemEnvironment = if(environment == 1) { FileSystemEnvironment.BETA } else { FileSystemEnvironment.PRODUCTION }
       // Init failures are only logged, never passed to JS. The log line masks the password.
       try {
           MainApplication.getInstance().fileSystemClient.init(FileSystemCredentials(
               customer,
               username,
               password,
               FileSystemService.MP,
               loginAsDriver),
               systemEnvironment)
       } catch (e: Exception) {
           Log.e(TAG,"Failed to initialize FSL. ($customer, $username, ****, 'MP', $loginAsDriver)", e)
       }
   }

    /**
     * Terminate the FSC library.
     */
    @ReactMethod
    fun finish() {
       MainApplication.getInstance().fileSystemClient.finish()
    }

    /**
     * Get the file status.
     *
     * @param fieldId The ID of the file.
     * @param promise The promise containing the results.
     */
    @ReactMethod
    fun getFileStatus(fieldId: String, promise: Promise) {
        // JS receives the enum ordinal, so reordering FileStatus changes the numbers JS sees.
        val fileStatus: FileStatus = MainApplication.getInstance().fileSystemClient.getFileStatus(fieldId)
        Log.d(TAG, "New status ${fileStatus.ordinal} found for fileId: $fieldId")
        promise.resolve(fileStatus.ordinal)
    }

    /**
     * Observe the download flow of a file and send events through React Native.
     */
    @ReactMethod
    fun observeDownloadFile(fileId: String) {
        // Each call gets its own coroutine, so one file can finish without stopping the others.
        myScope.launch {
            MainApplication.getInstance().fileSystemClient.observeDownloadFile(fileId)
                .cancellable()
                .collect { status: FileStatus ->
                    when(status) {
                        // Inside launch, cancel() ends only this file's coroutine, not myScope.
                        // DOWNLOADED and NOT_DOWNLOADED are final, so no further events follow for
                        // this fileId.
                        FileStatus.DOWNLOADED -> {
                            val params = Arguments.createMap()
                            params.putString(DOCUMENT_FILE_ID, fileId)
                            Log.d(TAG, "Status 'downloaded' received for file $fileId")
                            sendEvent(reactApplicationContext, Intents.EVENT_FILE_DOWNLOADED, params)
                            // Cancel the flow to stop collecting further status
                            cancel("File downloaded")
                        }
                        // DOWNLOADING keeps collecting, so JS may receive this event several times
                        // before a final one.
                        FileStatus.DOWNLOADING -> {
                            val params = Arguments.createMap()
                            params.putString(DOCUMENT_FILE_ID, fileId)
                            Log.d(TAG, "Status 'downloading' received for file $fileId")
                            sendEvent(reactApplicationContext, Intents.EVENT_FILE_DOWNLOADING, params)
                        }
                        FileStatus.NOT_DOWNLOADED -> {
                            val params = Arguments.createMap()
                            params.putString(DOCUMENT_FILE_ID, fileId)
                            Log.d(TAG, "Status 'not downloaded' received for file $fileId")
                            sendEvent(reactApplicationContext, Intents.EVENT_FILE_NOT_DOWNLOADED, params)
                            // Cancel the flow to stop collecting further status
                            cancel("File not downloaded")
                        }
                    }
                }
        }
    }

    /**
     * Observe the download of files.
     */
    @ReactMethod
    fun observeDownloadFiles(fileIds: ReadableArray) {
        Log.d(TAG, "Observe downloading files $fileIds")
        // One coroutine per id. Duplicate ids start duplicate observers, which send duplicate
        // events.
        fileIds.toArrayList().forEach { fileId ->
            observeDownloadFile(fileId.toString())
        }
    }

    /**
     * Delete a file.
     *
     * @param fileId The ID of the file.
     */
    @ReactMethod
    fun deleteFile(fileId: String) {
        MainApplication.getInstance().fileSystemClient.deleteFile(fileId)
    }

    /**
     * Delete multiple files.
     *
     * @param fileIds The IDs of the files to be deleted.
     */
    @ReactMethod
    fun deleteFiles(fileIds: ReadableArray) {
        MainApplication.getInstance().fileSystemClient.deleteFiles(*fileIds.toArrayList().map { it.toString() }.toTypedArray())
    }

    /**
     * Delete all files.
     */
    @ReactMethod
    fun deleteAllFiles() {
        MainApplication.getInstance().fileSystemClient.deleteAllFiles()
    }

    /**
     * Open a file.
     *
     * @param fileId The ID of the file to be opened.
     * @param fileType The MIME type of the file.
     */
    @ReactMethod
    @Throws(IOException::class)
    fun openFile(fileId: String, fileType: String) {
        MainApplication.getInstance().fileSystemClient.openFile(fileId, fileType)
    }

    /**
     * Cancel a download.
     *
     * @param fileId The ID of the file of which downloading will be cancelled.
     */
    @ReactMethod
    fun cancelDownload(fileId: String) {
        MainApplication.getInstance().fileSystemClient.cancelDownload(fileId)
    }

    /**
     * Cancel all downloads.
     */
    @ReactMethod
    fun cancelAllDownloads() {
        MainApplication.getInstance().fileSystemClient.cancelAllDownloads()
    }

    /**
     * Get the number of document downloaded.
     *
     * @param promise The promise containing the results.
     */
    @ReactMethod
    fun getNumDocumentDownloaded(promise: Promise) {
        val params: WritableMap = Arguments.createMap()
        // The count is wrapped in a map under num_files_downloaded, not resolved as a bare Int.
        val numFiles: Int = MainApplication.getInstance().fileSystemClient.getNumFilesDownloaded()
        params.putInt(PROMISE_NUM_FILES_DOWNLOADED, numFiles)
        Log.d(TAG, "getNumDocumentDownloaded: $numFiles")
        promise.resolve(params)
    }

    /**
     * Set file openers for specific MIME types so that they can redirect the user
     * to the desired app installed on the device in order to open the file.
     *
     * @param fileOpeners An array of file openers (an object containing {mimetype: string, package: string})
     */
    @ReactMethod
    fun setFileOpeners(fileOpeners: ReadableArray) {
        Log.d(TAG, "setFileOpeners: $fileOpeners")
        val openersMap = mutableMapOf<String, String>()
        // Entries that are not maps, or that lack a non-blank mimetype or package, are silently
        // skipped. For a repeated mimetype, the last entry wins.
        fileOpeners.toArrayList().forEach { fileOpener ->
            if (fileOpener is Map<*, *>) {
                val opener = fileOpener as MutableMap<String, Any>
                // Values are stringified, so non-string values are kept as their toString() form.
                val mimeType = opener[CONFIG_OPENERS_MIMETYPE]?.toString()
                val packageName = opener[CONFIG_OPENERS_PACKAGE]?.toString()
                if(!mimeType.isNullOrBlank() && !packageName.isNullOrBlank()) {
                    openersMap[mimeType] = packageName
                }
            }
        }
        // The map is passed on even when empty.
        MainApplication.getInstance().fileSystemClient.setFileOpeners(openersMap)
    }

    /**
     * JS looks the module up by this name, so renaming TAG breaks JS callers.
     */
    override fun getName(): String {
        return TAG
    }

}
