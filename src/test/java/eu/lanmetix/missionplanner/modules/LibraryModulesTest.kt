/*
 * Drives DocumentModule, SessionModule and UpdatorModule through AppHost, which takes a call
 * written as JS would write it and returns the lines the module sends back, such as "resolve …",
 * "callback …" and "event …". Each test first builds a temporary directory served by LocalServers:
 * an accounts file and two documents for customer ACME. OTA files are added to that directory
 * later by the test that needs them. CoreApp and DriverLinc are installed into the application
 * where a test needs them, and their handles record what the modules hand over. tearDown closes
 * the servers after every test.
 */
package eu.lanmetix.missionplanner.modules

import android.os.Looper
import eu.lanmetix.missionplanner.MainApplication
import eu.lanmetix.missionplanner.host.AppTestRunner
import eu.lanmetix.missionplanner.host.CoreApp
import eu.lanmetix.missionplanner.host.Downloads
import eu.lanmetix.missionplanner.host.DriverLinc
import eu.lanmetix.missionplanner.host.LocalServers
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** DocumentModule, SessionModule and UpdatorModule, called as JS calls them. */
@RunWith(AppTestRunner::class)
class LibraryModulesTest {
    /**
     * This is a getter, so the application is read again on each use rather than captured once
     * when the instance is built.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MainApplication
    private lateinit var root: File
    private lateinit var servers: LocalServers
    /**
     * JUnit builds a new instance for each test, so each test gets its own AppHost.
     */
    private val js = AppHost()

    @Before
    fun setUp() {
        root = Files.createTempDirectory("servers").toFile()
        // This key and value are the customer, user and password that init() passes ("ACME",
        // "driver1", "secret").
        File(root, "accounts.properties").writeText("ACME.driver1=secret\n")
        File(root, "files/ACME").mkdirs()
        // Only doc-1 and doc-2 exist under files/ACME, so asking for "missing" is expected to end
        // in EventFileNotDownloaded.
        File(root, "files/ACME/doc-1").writeText("first")
        File(root, "files/ACME/doc-2").writeText("second")
        // The servers serve everything under root, and they record each request in
        // servers.requests, which betaEnvironmentIsOne checks.
        servers = LocalServers(root)
    }

    @After
    fun tearDown() = servers.close()

    /**
     * Only lines containing "observe" wait, because their results come later as events. They poll
     * until some output line is not an EventFileDownloading event, settling the host 200 ms per
     * turn. Every other call returns its output at once.
     */
    private fun call(line: String): List<String> {
        js.call(line)
        // After 5 s the loop gives up and returns whatever output there is, so a stuck download
        // fails the assertion instead of hanging the test.
        val end = System.currentTimeMillis() + 5_000
        while (line.contains("observe") && js.output().none { !it.startsWith("event EventFileDownloading") } &&
            System.currentTimeMillis() < end) {
            js.host.settle(200)
        }
        return js.output()
    }

    /**
     * The arguments are customer, user, password, a flag and the environment; 0 is the default,
     * and betaEnvironmentIsOne passes 1.
     */
    private fun init(environment: Int = 0) = call("""DocumentModule.init("ACME", "driver1", "secret", true, $environment)""")

    @Test
    fun documentsAreDownloadedWithTheirEvents() {
        init()
        assertEquals(
            listOf("""event EventFileDownloading: {"documentFileId":"doc-1"}""", """event EventFileDownloaded: {"documentFileId":"doc-1"}"""),
            call("""DocumentModule.observeDownloadFile("doc-1")""")
        )
        // The test expects status 2 for a downloaded file; after finish() the same file reports 0.
        assertEquals(listOf("resolve DocumentModule.getFileStatus: 2"), call("""DocumentModule.getFileStatus("doc-1")"""))
        assertEquals(listOf("""resolve DocumentModule.getNumDocumentDownloaded: {"num_files_downloaded":1}"""),
            call("DocumentModule.getNumDocumentDownloaded()"))
        // containsAll rather than equality, so the order of the two files' events and any
        // downloading events in between don't matter.
        assertTrue(call("""DocumentModule.observeDownloadFiles(["doc-2", "missing"])""").containsAll(listOf(
            """event EventFileDownloaded: {"documentFileId":"doc-2"}""", """event EventFileNotDownloaded: {"documentFileId":"missing"}"""
        )))
    }

    @Test
    fun betaEnvironmentIsOne() {
        init(environment = 1)
        call("""DocumentModule.observeDownloadFile("doc-1")""")
        // With environment 1, the download request goes to the host beta.files.example. Only
        // requests ending in /download are compared, so other requests such as logins don't count.
        assertEquals(listOf("beta.files.example /download"), servers.requests.filter { it.endsWith("/download") })
    }

    @Test
    fun documentsAreOpenedDeletedAndFinished() {
        init()
        call("""DocumentModule.observeDownloadFile("doc-1")""")
        call("""DocumentModule.observeDownloadFile("doc-2")""")
        // The openers map a mimetype to a package, and openFile starts an activity in the package
        // given for the file's mimetype.
        call("""DocumentModule.setFileOpeners([{"mimetype": "application/pdf", "package": "com.example.pdf"}])""")
        call("""DocumentModule.openFile("doc-1", "application/pdf")""")
        assertEquals("com.example.pdf", shadowOf(app).nextStartedActivity.`package`)
        call("""DocumentModule.deleteFiles(["doc-1"])""")
        call("""DocumentModule.deleteFile("doc-2")""")
        // Deleting doc-1 with deleteFiles and doc-2 with deleteFile brings the downloaded count
        // from 2 to 0.
        assertEquals(listOf("""resolve DocumentModule.getNumDocumentDownloaded: {"num_files_downloaded":0}"""),
            call("DocumentModule.getNumDocumentDownloaded()"))
        // The cancel, deleteAll and finish calls run on an emptied store and have no assertion of
        // their own. After finish, the status of doc-1 is 0.
        call("""DocumentModule.cancelDownload("doc-1")""")
        call("DocumentModule.cancelAllDownloads()")
        call("DocumentModule.deleteAllFiles()")
        call("DocumentModule.finish()")
        assertEquals(listOf("resolve DocumentModule.getFileStatus: 0"), call("""DocumentModule.getFileStatus("doc-1")"""))
    }

    @Test
    fun sessionThroughTheCoreApp() {
        // The returned handle lets the test read and change what the core app holds: its logged-in
        // apps, its credentials and the logouts it received.
        val core = CoreApp.install(app)
        assertEquals(listOf("""resolve SessionModule.getKossoAvailable: {"isKossoAvailable":true}"""), call("SessionModule.getKossoAvailable()"))
        call("""SessionModule.saveCredentials("ACME", "bob", "secret", true, true)""")
        val credentials = call("SessionModule.getCredentials()").single()
        // Each JSON field is checked by substring, so the order of keys in the resolved object
        // doesn't matter.
        listOf(""""kossoCustomer":"ACME"""", """"kossoUsername":"bob"""", """"kossoPassword":"secret"""", """"kossoIsDriver":true""")
            .forEach { assertTrue(credentials, credentials.contains(it)) }
        core.loggedApps.add("eu.lanmetix.other")
        assertEquals(listOf("""resolve SessionModule.getAreOtherAppsLoggedIn: {"areOtherAppsLoggedIn":true}"""),
            call("SessionModule.getAreOtherAppsLoggedIn()"))
        // The core now holds another user (alice) than the one saved (bob), and getCredentials
        // then resolves only kossoFailure.
        core.credentials = """{"customer":"ACME","user":"alice","password":"other"}"""
        assertEquals(listOf("""resolve SessionModule.getCredentials: {"kossoFailure":true}"""), call("SessionModule.getCredentials()"))
        call("SessionModule.logout(true)")
        // logout(true) reaches the core as exactly one logout, with FORCE_LOG_OUT set to true.
        assertEquals(true, core.logouts.single().getAsBoolean("FORCE_LOG_OUT"))
    }

    @Test
    fun betaUpdatesFromJs() {
        val ota = File(root, "ota/eu.lanmetix.missionplanner").apply { mkdirs() }
        // checkBetaVersion resolves the versionName of this config, and downloadBeta fetches the
        // file named by fileName.
        File(ota, "config-beta.json").writeText("""{"versionCode":31000,"fileName":"mp-3.1.0.apk","enabled":true,"versionName":"3.1.0"}""")
        File(ota, "mp-3.1.0.apk").writeText("apk")
        // The handle records what the modules insert into DriverLinc; the test later reads its
        // "installapk" rows.
        val driverLinc = DriverLinc.install(app, 7400)
        assertEquals(listOf("""resolve UpdatorModule.checkBetaVersion: {"betaVersion":"3.1.0"}"""), call("UpdatorModule.checkBetaVersion()"))
        call("UpdatorModule.downloadBeta()")
        val end = System.currentTimeMillis() + 5_000
        // The download finishes away from the test thread, so this polls every 50 ms, for at most
        // 5 s, until one download is complete.
        while (Downloads.complete(app) == 0 && System.currentTimeMillis() < end) Thread.sleep(50)
        // Running the main looper's queued work lets the completed download be handed on before
        // the installapk row is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(driverLinc.inserted("installapk").single().getAsString("path").endsWith("mp-3.1.0.apk"))
    }
}
