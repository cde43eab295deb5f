/*
 * Queues file downloads and runs them one at a time on the application coroutine scope. Setting
 * credentials passes them to the communication manager and starts a polling loop. Every
 * LOOP_INTERVAL_MS the loop takes the next queued file if nothing is downloading, and clearing
 * credentials stops the loop. Queue edits and the loop's check-and-start step share one mutex, and
 * currentDownloadId marks the single active file until its job finishes or is cancelled. Queue and
 * cancel requests run in launched coroutines, so they return before the queue changes.
 */
package eu.lanmetix.filesystemlibrary.business.impl

import eu.lanmetix.filesystemlibrary.business.api.DownloadsManager
import eu.lanmetix.filesystemlibrary.business.impl.usecase.DownloadAndSaveFileUseCase
import eu.lanmetix.filesystemlibrary.communication.api.CommunicationManager
import eu.lanmetix.filesystemlibrary.communication.api.Credentials
import eu.lanmetix.filesystemlibrary.shared.core.di.ApplicationScope
import eu.lanmetix.filesystemlibrary.shared.core.usecase.Outcome
import java.util.concurrent.ConcurrentLinkedQueue
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber

class DownloadsManagerImpl @Inject constructor(
    private val downloadAndSaveFileUseCase: DownloadAndSaveFileUseCase,
    private val communicationManager: CommunicationManager,
    @ApplicationScope private val appScope: CoroutineScope
) : DownloadsManager {

    /** A queue of downloads need to process. */
    private val downloadQueue: ConcurrentLinkedQueue<Pair<String, (Boolean) -> Unit>> = ConcurrentLinkedQueue()

    /** Mutex used for downloadQueue access synchronization. */
    private val downloadQueueMutex = Mutex()

    /** Job that is executing download loop. */
    private var downloadLoopJob: Job? = null

    /** The id of currently downloaded file. */
    private var currentDownloadId: String? = null

    /** File download job. */
    private var currentDownloadJob: Job? = null

    override fun setCredentials(
        customer: String,
        username: String,
        password: String,
        downloadServiceId: String,
        isDriver: Boolean
    ) {
        communicationManager.setCredentials(
            Credentials(
                customer,
                username,
                password,
                downloadServiceId,
                isDriver
            )
        )
        // Any earlier loop job is cancelled here, so calling setCredentials twice still leaves
        // only one loop running.
        startDownloadLoopJob()
    }

    /**
     * This depends only on stored credentials, not on whether the loop is running.
     */
    override fun isInitialized(): Boolean = communicationManager.hasCredentials()

    override fun clearCredentials() {
        communicationManager.clearCredentials()
        // Only the loop stops. Queued entries and a running download stay, and the queue is served
        // again once credentials are set.
        stopDownloadLoopJob()
        Timber.d("File system library clear credentials")
    }

    override fun downloadFile(fileId: String, onDownloadFinished: (Boolean) -> Unit) {
        // The queue is updated later in a coroutine, so isDownloading called straight after this
        // may still return false.
        appScope.launch {
            downloadQueueMutex.withLock {
                val isAlreadyInQueue = downloadQueue.any { it.first == fileId }
                // A file that is already queued or downloading is skipped, along with its new
                // callback. For example, downloadFile("a", cb1) and then downloadFile("a", cb2)
                // while "a" waits queues only cb1.
                if (!isAlreadyInQueue && fileId != currentDownloadId) {
                    downloadQueue.offer(Pair(fileId, onDownloadFinished))
                    Timber.i("Adding file $fileId to the download queue.")
                } else {
                    Timber.i("File $fileId was already in the downloading queue.")
                }
            }
        }
    }

    override fun cancelDownload(fileId: String) {
        appScope.launch {
            downloadQueueMutex.withLock {
                // removeAll drops every entry with this id, and reports true if at least one was
                // removed.
                if (downloadQueue.removeAll { download -> download.first == fileId }) {
                    Timber.i("Canceling download of file $fileId.")
                }

                // Under the lock, so the loop cannot start the next file between check and cancel
                if (currentDownloadId == fileId) {
                    cancelCurrentDownload()
                    Timber.i("Canceling download of file $fileId.")
                }
            }
        }
    }

    override fun cancelAllDownloads() {
        // The queue and current id are read here without the lock, and only to decide whether to
        // log. The clearing below runs under the mutex.
        if (downloadQueue.isEmpty()) {
            if (!currentDownloadId.isNullOrEmpty()) Timber.i("Canceling all downloads.")
        } else {
            Timber.i("Canceling all downloads.")
        }
        appScope.launch {
            downloadQueueMutex.withLock {
                downloadQueue.clear()
                cancelCurrentDownload()
            }
        }
    }

    /**
     * This read takes no lock, so it can lag behind queue or cancel calls that have not run yet.
     */
    override fun isDownloading(fileId: String): Boolean =
        currentDownloadId == fileId || downloadQueue.any { it.first == fileId }

    /**
     * Starts downloading a file.
     *
     * @param fileId - Id of File that will be downloaded.
     * @param onDownloadFinished - Callback with information if the download was successful.
     */
    private fun download(fileId: String, onDownloadFinished: (Boolean) -> Unit) {
        currentDownloadId = fileId

        currentDownloadJob = appScope.launch {
            val outcome = downloadAndSaveFileUseCase(fileId)
            // Only Outcome.Success counts as true; any other outcome reports false. The callback
            // runs before the slot is freed, so no next file starts meanwhile.
            onDownloadFinished(outcome is Outcome.Success)
            // The slot is freed outside the mutex. The loop notices on a later pass, up to
            // LOOP_INTERVAL_MS later, and starts the next file.
            currentDownloadId = null
        }
    }

    private fun cancelCurrentDownload() {
        currentDownloadJob?.cancel()
        currentDownloadJob = null
        currentDownloadId = null
    }

    private fun startDownloadLoopJob() {
        Timber.d("Starting download loop.")
        downloadLoopJob?.cancel()
        downloadLoopJob = appScope.launch {
            while (isActive) {
                downloadQueueMutex.withLock {
                    // Polling only when no download is active keeps at most one file downloading
                    // at a time.
                    if (currentDownloadId == null && downloadQueue.isNotEmpty()) {
                        val download = downloadQueue.poll()

                        if (download != null) {
                            currentDownloadId = download.first
                            download(download.first, download.second)
                        }
                    }
                }
                // The delay runs outside the lock, so other callers can take the mutex between
                // passes. Because it suspends, cancelling the loop stops it here.
                delay(LOOP_INTERVAL_MS)
            }
        }
    }

    private fun stopDownloadLoopJob() {
        Timber.d("Stopping download loop.")
        downloadLoopJob?.cancel()
        downloadLoopJob = null
    }

    private companion object {
        /** How often the loop looks at the queue. */
        const val LOOP_INTERVAL_MS = 100L
    }
}
