/*
 * Runs FileSystemClient end to end against LocalServers, which serve a temporary directory holding
 * one folder per customer and an accounts file of accepted logins. Each test builds a fresh
 * directory and uses the application's shared client; tearDown finishes the client and closes the
 * servers so that state does not carry into the next test. Downloads are watched as status flows.
 * The helpers collect the first two statuses under a timeout and poll for conditions that settle
 * asynchronously, such as deletes and cancels. The last two tests go below the client, to the
 * repository's mapping of server errors and to the use-case wrappers.
 */
package eu.lanmetix.filesystemlibrary

import android.content.Intent
import eu.lanmetix.filesystemlibrary.api.FileStatus
import eu.lanmetix.filesystemlibrary.api.FileSystemClient
import eu.lanmetix.filesystemlibrary.api.FileSystemCredentials
import eu.lanmetix.filesystemlibrary.api.FileSystemEnvironment
import eu.lanmetix.filesystemlibrary.api.FileSystemService
import eu.lanmetix.filesystemlibrary.communication.api.Credentials
import eu.lanmetix.filesystemlibrary.communication.api.exception.BadRequestException
import eu.lanmetix.filesystemlibrary.communication.api.exception.ForbiddenException
import eu.lanmetix.filesystemlibrary.communication.api.exception.HttpStatusException
import eu.lanmetix.filesystemlibrary.communication.api.exception.ResponseException
import eu.lanmetix.filesystemlibrary.communication.api.exception.UnauthorizedException
import eu.lanmetix.filesystemlibrary.communication.impl.data.datasource.remote.RemoteCommunicationDatasource
import eu.lanmetix.filesystemlibrary.communication.impl.data.repository.RemoteCommunicationRepository
import eu.lanmetix.filesystemlibrary.communication.impl.di.ServiceModule
import eu.lanmetix.filesystemlibrary.shared.core.usecase.Outcome
import eu.lanmetix.filesystemlibrary.shared.core.usecase.SimpleUseCase
import eu.lanmetix.filesystemlibrary.shared.core.usecase.UseCase
import eu.lanmetix.missionplanner.MainApplication
import eu.lanmetix.missionplanner.host.AppTestRunner
import eu.lanmetix.missionplanner.host.LocalServers
import java.io.File
import java.io.IOException
import java.nio.file.Files
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class FileSystemClientTest {
    private lateinit var root: File
    private lateinit var servers: LocalServers
    private lateinit var client: FileSystemClient
    private val app get() = RuntimeEnvironment.getApplication() as MainApplication

    @Before
    fun setUp() {
        root = Files.createTempDirectory("documents").toFile()
        // The format is customer.user=password, which matches the defaults of init();
        // init(password = "wrong") is therefore refused.
        File(root, "accounts.properties").writeText("ACME.driver1=secret\n")
        File(root, "files/ACME").mkdirs()
        File(root, "files/ACME/doc-1").writeText("first document")
        File(root, "files/ACME/doc-2").writeText("second document")
        // An empty file, which the repository test expects to fail with a ResponseException.
        File(root, "files/ACME/empty").writeText("")
        File(root, "files/OTHER").mkdirs()
        // This file belongs to another customer, so ACME must get a ForbiddenException for it.
        File(root, "files/OTHER/foreign").writeText("not yours")
        servers = LocalServers(root)
        // The client belongs to the application, so every test shares the same instance.
        client = app.fileSystemClient
    }

    @After
    fun tearDown() {
        // finish() drops the credentials and the downloaded files, as finishForgetsTheCredentials
        // shows, so the next test starts with an empty client.
        client.finish()
        servers.close()
    }

    /**
     * The defaults log in with the account that accounts.properties accepts, against the
     * production server.
     */
    private fun init(password: String = "secret", environment: FileSystemEnvironment = FileSystemEnvironment.PRODUCTION) =
        client.init(FileSystemCredentials("ACME", "driver1", password, FileSystemService.MP, true), environment)

    /**
     * take(2) ends the flow after DOWNLOADING and the final status. The 10 s timeout fails the
     * test instead of letting it hang if the final status never comes.
     */
    private fun download(fileId: String): List<FileStatus> = runBlocking {
        withTimeout(10_000) { client.observeDownloadFile(fileId).take(2).toList() }
    }

    @Test
    fun downloadsAFileAndReportsItsStatus() {
        init()
        assertEquals(FileStatus.NOT_DOWNLOADED, client.getFileStatus("doc-1"))

        assertEquals(listOf(FileStatus.DOWNLOADING, FileStatus.DOWNLOADED), download("doc-1"))

        assertEquals(FileStatus.DOWNLOADED, client.getFileStatus("doc-1"))
        assertEquals(1, client.getNumFilesDownloaded())
        // Downloaded files are stored under filesDir/fileSystemLib and named by their ID.
        assertEquals("first document", File(app.filesDir, "fileSystemLib/doc-1").readText())
        // Requests are recorded as "host path", so this checks that exactly one download reached
        // the production host.
        assertEquals(listOf("files.example /download"), downloads())
    }

    @Test
    fun unknownFilesAndRefusedCredentialsAreNotDownloaded() {
        init()
        // An unknown ID and a refused login both end as NOT_DOWNLOADED after DOWNLOADING, rather
        // than as an error in the flow.
        assertEquals(listOf(FileStatus.DOWNLOADING, FileStatus.NOT_DOWNLOADED), download("missing"))
        // Calling init again replaces the credentials on the same client.
        init(password = "wrong")
        assertEquals(listOf(FileStatus.DOWNLOADING, FileStatus.NOT_DOWNLOADED), download("doc-1"))
    }

    @Test
    fun downloadsSeveralFiles() {
        init()
        val last = runBlocking {
            withTimeout(10_000) {
                // Each emission maps all three IDs to a status. first waits for the first map in
                // which nothing is still DOWNLOADING, that is, until every download has settled.
                client.observeDownloadFiles("doc-1", "doc-2", "missing")
                    .first { statuses -> statuses.values.none { it == FileStatus.DOWNLOADING } }
            }
        }
        assertEquals(
            mapOf("doc-1" to FileStatus.DOWNLOADED, "doc-2" to FileStatus.DOWNLOADED, "missing" to FileStatus.NOT_DOWNLOADED),
            last
        )
        // The missing file is not counted, so two of the three requested files are downloaded.
        assertEquals(2, client.getNumFilesDownloaded())
    }

    @Test
    fun betaRequestsGoToTheBetaServer() {
        init(environment = FileSystemEnvironment.BETA)
        assertEquals(listOf(FileStatus.DOWNLOADING, FileStatus.DOWNLOADED), download("doc-1"))
        // The BETA environment sends the same request to the beta host instead of the production
        // one.
        assertEquals(listOf("beta.files.example /download"), downloads())
    }

    @Test
    fun opensAPdfThroughTheLibraryProvider() {
        init()
        download("doc-1")

        // With no opener configured, openFile starts a chooser that wraps the viewing intent.
        client.openFile("doc-1", "application/pdf")
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The URI uses the library provider's authority and points at a copy of the file with a
        // .pdf extension, which the next assertion finds beside the download.
        assertEquals("content://eu.lanmetix.missionplanner.filesystemlibrary.provider/fileSystemLib/doc-1.pdf", view.data.toString())
        assertTrue(File(app.filesDir, "fileSystemLib/doc-1.pdf").exists())

        // Once a package is mapped to the MIME type, the started intent is addressed to that
        // package.
        client.setFileOpeners(mapOf("application/pdf" to "com.example.pdfviewer"))
        client.openFile("doc-1", "application/pdf")
        assertEquals("com.example.pdfviewer", shadowOf(app).nextStartedActivity.`package`)
    }

    @Test
    fun deletesFiles() {
        init()
        download("doc-1")
        download("doc-2")
        // Opening also creates the .pdf copy, yet the count stays at two, so copies are not
        // counted.
        client.openFile("doc-1", "application/pdf")
        assertEquals(2, client.getNumFilesDownloaded())

        client.deleteFile("doc-1")
        // Deletes finish asynchronously, so the count is polled instead of being read once.
        waitFor { client.getNumFilesDownloaded() == 1 }
        client.deleteFiles("doc-2")
        waitFor { client.getNumFilesDownloaded() == 0 }
        download("doc-1")
        // deleteAllFiles takes no IDs and still removes the file that was just downloaded again.
        client.deleteAllFiles()
        waitFor { client.getFileStatus("doc-1") == FileStatus.NOT_DOWNLOADED }
    }

    @Test
    fun cancelledDownloadsDoNotHappen() {
        init()
        // The downloads start without being observed and the cancels follow at once, so whether
        // the server answers first is a race.
        client.downloadFile("doc-1")
        client.cancelDownload("doc-1")
        client.downloadFile("doc-2")
        client.cancelAllDownloads()
        Thread.sleep(500)
        // Because of that race, the test only requires that the two downloads did not both finish.
        assertFalse(client.getFileStatus("doc-1") == FileStatus.DOWNLOADED && client.getFileStatus("doc-2") == FileStatus.DOWNLOADED)
        // Whatever the cancels achieved, neither file may stay DOWNLOADING.
        waitFor { client.getFileStatus("doc-1") != FileStatus.DOWNLOADING && client.getFileStatus("doc-2") != FileStatus.DOWNLOADING }
    }

    @Test
    fun finishForgetsTheCredentials() {
        init()
        download("doc-1")
        client.finish()
        waitFor { client.getNumFilesDownloaded() == 0 }
        // Not initialized any more: nothing is asked of the server.
        client.downloadFile("doc-2")
        assertEquals(FileStatus.NOT_DOWNLOADED, client.getFileStatus("doc-2"))
        // The only download request the servers saw is the one made before finish.
        assertEquals(1, downloads().size)
    }

    @Test
    fun serverErrorsBecomeTheirExceptions() {
        // Built on a plain OkHttpClient without FileSystemClient, so the raw exceptions show,
        // which the client tests only see as NOT_DOWNLOADED.
        val repository = RemoteCommunicationRepository(
            RemoteCommunicationDatasource(ServiceModule.provideServiceApi(OkHttpClient()))
        )
        // Returns the exception that the download threw, or null if the download succeeded.
        fun failure(credentials: Credentials, id: String) = runBlocking {
            runCatching { repository.downloadFile(credentials, id) }.exceptionOrNull()
        }
        val good = Credentials("ACME", "driver1", "secret", "MP", false)
        // Each case is one rejection: an unknown service ID, a wrong password, another customer's
        // file, an unknown ID as a plain status error, and an empty body.
        assertTrue(failure(good.copy(downloadServiceId = "XX"), "doc-1") is BadRequestException)
        assertTrue(failure(good.copy(password = "wrong"), "doc-1") is UnauthorizedException)
        assertTrue(failure(good, "foreign") is ForbiddenException)
        assertTrue(failure(good, "missing") is HttpStatusException)
        assertTrue(failure(good, "empty") is ResponseException)
    }

    @Test
    fun failuresWithAPercentSignInTheirMessageAreOutcomes() {
        // The message contains "%20o", which is a valid format conversion that needs an argument.
        // Both wrappers must still return a Failure that carries this exact exception.
        val error = IOException("fileSystemLib/50%20off (No such file or directory)")
        val useCase = object : UseCase<Unit, Unit>() {
            override val tag = "SaveUseCase"
            override suspend fun execute(parameters: Unit): Unit = throw error
        }
        val simpleUseCase = object : SimpleUseCase<Unit, Unit>() {
            override fun execute(parameters: Unit): Unit = throw error
        }
        // UseCase is invoked as a suspending function and SimpleUseCase through invokeOutcome, and
        // neither may throw.
        assertEquals(Outcome.Failure(error), runBlocking { useCase(Unit) })
        assertEquals(Outcome.Failure(error), simpleUseCase.invokeOutcome(Unit))
    }

    /**
     * Only download requests are kept; any other requests the servers record are ignored.
     */
    private fun downloads() = servers.requests.filter { it.endsWith("/download") }

    /**
     * Checks every 20 ms for up to 10 s and fails with "timed out" once the deadline has passed.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }
}
