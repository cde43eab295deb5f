/*
 * Implements the library's client API on top of a downloads manager, a files manager and a shared
 * environment state. init hands the credentials to the downloads manager and the environment name
 * to the environment state. After that, status and download calls check for a local file through
 * the files manager before asking the downloads manager to fetch it. The observe methods wrap the
 * callback-based downloads in flows, and deletions run on the application scope without waiting.
 * Download and cancel calls return silently until init has run, while the other methods only log a
 * warning and carry on.
 */
package eu.lanmetix.filesystemlibrary.impl

import eu.lanmetix.filesystemlibrary.api.FileMimeTypes
import eu.lanmetix.filesystemlibrary.api.FileStatus
import eu.lanmetix.filesystemlibrary.api.FileSystemClient
import eu.lanmetix.filesystemlibrary.api.FileSystemCredentials
import eu.lanmetix.filesystemlibrary.api.FileSystemEnvironment
import eu.lanmetix.filesystemlibrary.business.api.DownloadsManager
import eu.lanmetix.filesystemlibrary.business.api.EnvironmentState
import eu.lanmetix.filesystemlibrary.business.api.FilesManager
import eu.lanmetix.filesystemlibrary.shared.core.di.ApplicationScope
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch
import timber.log.Timber

class FileSystemClientImpl @Inject constructor(
    private val downloadsManager: DownloadsManager,
    private val filesManager: FilesManager,
    private val environmentState: EnvironmentState,
    @ApplicationScope private val appScope: CoroutineScope
) : FileSystemClient {

    override fun init(credentials: FileSystemCredentials, environment: FileSystemEnvironment) {
        // Timber.tag sets a tag for the next logging call on this thread only, not for every later
        // log.
        Timber.tag("FileSystemLib")
        // set credentials
        downloadsManager.setCredentials(
            credentials.customer,
            credentials.username,
            credentials.password,
            credentials.downloadServiceId.name,
            credentials.isDriver
        )
        // set environment
        environmentState.environment = environment.name
        Timber.i("File system library initialized for customer: ${credentials.customer}," +
                " user: ${credentials.username}, login as driver: ${credentials.isDriver} in" +
                " ${credentials.downloadServiceId}, environment: ${environmentState.environment}")
    }

    /**
     * The order matters. Downloads are cancelled first so that no running download writes a file
     * after deletion starts. Credentials are cleared last so that the init check in deleteAllFiles
     * still passes.
     */
    override fun finish() {
        // cancel all downloads
        downloadsManager.cancelAllDownloads()
        // delete all files
        deleteAllFiles()
        // reset download service credentials
        downloadsManager.clearCredentials()
        Timber.i("File system library finalized")
    }

    override fun getFileStatus(fileId: String): FileStatus {
        // check lib init
        if (!downloadsManager.isInitialized()) {
            Timber.w("Remember INIT the library with credentials and environment")
        }
        // A local file takes precedence over a running download. For example, a file that is both
        // present and being downloaded reports DOWNLOADED.
        val status =  if (filesManager.isDownloaded(fileId)) FileStatus.DOWNLOADED
        else if (downloadsManager.isDownloading(fileId)) FileStatus.DOWNLOADING
        else FileStatus.NOT_DOWNLOADED
        Timber.i("Status for file -> $fileId: ${status.name}")
        return status
    }

    /**
     * The callback sees DOWNLOADING first, then DOWNLOADED or NOT_DOWNLOADED. It is never called
     * when the library is uninitialized. For a file already on disk it receives only DOWNLOADED.
     */
    override fun downloadFile(fileId: String, statusCallback: ((FileStatus) -> Unit)?) {
        // check lib init
        if (!downloadsManager.isInitialized()) {
            Timber.w("Library is NOT INITIALIZED")
            return
        }
        // check local file
        if (filesManager.isDownloaded(fileId)) {
            statusCallback?.invoke(FileStatus.DOWNLOADED)
            Timber.i("downloadFile $fileId -> file already downloaded ")
            return
        }
        statusCallback?.invoke(FileStatus.DOWNLOADING)
        // download file
        downloadsManager.downloadFile(fileId) { success ->
            statusCallback?.invoke(if (success) FileStatus.DOWNLOADED else FileStatus.NOT_DOWNLOADED)
        }
    }

    override fun downloadFiles(
        fileIds: Array<String>, statusCallback: ((Map<String, FileStatus>) -> Unit)?
    ) {
        // check lib init
        if (!downloadsManager.isInitialized()) {
            Timber.w("Library is NOT INITIALIZED")
            return
        }
        // prepare result map
        val resultMap = fileIds.associateWith { FileStatus.DOWNLOADING }.toMutableMap()
        // make normal download file request for every file
        fileIds.forEach { fileId ->
            // check local file
            if (filesManager.isDownloaded(fileId)) {
                resultMap[fileId] = FileStatus.DOWNLOADED
            } else {
                resultMap[fileId] = FileStatus.DOWNLOADING
                // download file
                downloadsManager.downloadFile(fileId) { success ->
                    resultMap[fileId] = if (success) FileStatus.DOWNLOADED else FileStatus.NOT_DOWNLOADED
                    // Every call passes the same mutable map, so a map the caller keeps will
                    // change when later downloads complete.
                    statusCallback?.invoke(resultMap)
                }
            }
        }
        // call statusCallback with resultMap for downloaded files
        statusCallback?.invoke(resultMap)
    }

    /**
     * When the library is uninitialized, the flow closes without emitting anything.
     */
    override fun observeDownloadFile(fileId: String): Flow<FileStatus> = callbackFlow {
        // check lib init
        if (!downloadsManager.isInitialized()) {
            Timber.w("Library is NOT INITIALIZED")
            close()
            return@callbackFlow
        }
        // download file
        downloadFile(fileId) {
            // trySend does not suspend. It drops the status if the channel cannot accept it.
            trySend(it)
        }
        // The flow does not complete after the final status, so collectors must cancel it.
        // Cancelling only logs here; it does not cancel the download.
        awaitClose {
            Timber.i("observeDownloadFile closed")
        }
    }

    /**
     * arrayOf(*fileIds) copies the varargs into an Array for downloadFiles. Each emission is the
     * same shared map instance.
     */
    override fun observeDownloadFiles(vararg fileIds: String): Flow<Map<String, FileStatus>> =
        callbackFlow {
            // check lib init
            if (!downloadsManager.isInitialized()) {
                Timber.w("Library is NOT INITIALIZED")
                close()
                return@callbackFlow
            }
            // download files
            downloadFiles(arrayOf(*fileIds)) {
                trySend(it)
            }
            awaitClose {
                Timber.i("observeDownloadFiles closed")
            }
        }

    override fun deleteFile(fileId: String) {
        if (!downloadsManager.isInitialized()) {
            Timber.w("Remember INIT the library with credentials and environment")
        }
        // The method returns before the file is removed, so an immediate getFileStatus may still
        // report DOWNLOADED.
        appScope.launch {
            filesManager.deleteFile(fileId)
        }
    }

    override fun deleteFiles(vararg fileIds: String) {
        if (!downloadsManager.isInitialized()) {
            Timber.w("Remember INIT the library with credentials and environment")
        }
        appScope.launch {
            // The files are deleted one after another inside a single coroutine.
            fileIds.forEach { filesManager.deleteFile(it) }
        }
    }

    override fun deleteAllFiles() {
        if (!downloadsManager.isInitialized()) {
            Timber.w("Remember INIT the library with credentials and environment")
        }
        Timber.i("Deleting all files...")
        appScope.launch {
            filesManager.deleteAllFiles()
        }
    }

    @Throws(IOException::class)
    override fun openFile(fileId: String, fileType: String) {
        if (!downloadsManager.isInitialized()) {
            Timber.w("Remember INIT the library with credentials and environment")
        }
        Timber.i("Asked to open [$fileId] with mimetype [$fileType]")
        // The mimetype check only logs. The file is opened whatever the type.
        val mimeTypes = FileMimeTypes.values().map { it.mimetype }
        if (!mimeTypes.contains(fileType)) {
            Timber.i("Unsupported mimetype received: $fileType")
        }
        // Any IOException from the files manager propagates to the caller, as the @Throws
        // annotation declares.
        filesManager.openFile(fileId, fileType)
    }

    override fun cancelDownload(fileId: String) {
        // check lib init
        if (!downloadsManager.isInitialized()) {
            Timber.w("Library is NOT INITIALIZED")
            return
        }
        Timber.i("Canceling the download of file: $fileId")
        downloadsManager.cancelDownload(fileId)
    }

    override fun cancelAllDownloads() {
        // check lib init
        if (!downloadsManager.isInitialized()) {
            Timber.w("Library is NOT INITIALIZED")
            return
        }
        Timber.i("Canceling all downloads")
        downloadsManager.cancelAllDownloads()
    }

    override fun getNumFilesDownloaded(): Int {
        if (!downloadsManager.isInitialized()) {
            Timber.w("Remember INIT the library with credentials and environment")
        }
        return filesManager.getNumFilesDownloaded()
    }

    override fun setFileOpeners(fileOpeners: Map<String, String>) {
        if (!downloadsManager.isInitialized()) {
            Timber.w("Remember INIT the library with credentials and environment")
        }
        filesManager.setFileOpeners(fileOpeners)
    }
}
