/*
 * Runs the update library against files served from a temp folder. config() and beta() write the
 * JSON configs the library polls, LocalServers records each request, and DriverLinc records the
 * installs the library asks for. Most tests start an Updator, wait until the production config
 * lands in the updator-preferences store, then bring MainActivity to the foreground, where the
 * update notification appears. waitFor polls on the real clock, since polling and downloads run
 * off the main thread.
 */
package eu.lanmetix.updatorlib

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import eu.lanmetix.missionplanner.MainActivity
import eu.lanmetix.missionplanner.MainApplication
import eu.lanmetix.missionplanner.host.AppTestRunner
import eu.lanmetix.missionplanner.host.Downloads
import eu.lanmetix.missionplanner.host.DriverLinc
import eu.lanmetix.missionplanner.host.LocalServers
import eu.lanmetix.updatorlib.api.BetaUpdateManager
import eu.lanmetix.updatorlib.api.Updator
import eu.lanmetix.updatorlib.domain.UpdatorService
import eu.lanmetix.updatorlib.domain.exception.AppConfigNullException
import eu.lanmetix.updatorlib.domain.exception.InvalidConfigException
import eu.lanmetix.updatorlib.domain.utils.SharedPreferenceAppConfigHelper
import java.io.File
import java.nio.file.Files
import org.json.JSONException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class UpdatorTest {
    private val app get() = RuntimeEnvironment.getApplication() as MainApplication
    /**
     * The folder the configs and apks are served from: root/ota/eu.lanmetix.missionplanner.
     */
    private lateinit var ota: File
    private lateinit var servers: LocalServers
    private lateinit var driverLinc: DriverLinc
    private val prefs get() = app.getSharedPreferences("updator-preferences", Context.MODE_PRIVATE)
    private val notifications: List<Notification>
        get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Before
    fun setUp() {
        val root = Files.createTempDirectory("ota").toFile()
        ota = File(root, "ota/eu.lanmetix.missionplanner").apply { mkdirs() }
        // Each apk's text names its version, so an install test can read back which file arrived.
        File(ota, "mp-3.0.6.apk").writeText("apk 3.0.6")
        File(ota, "mp-3.1.0.apk").writeText("apk 3.1.0")
        servers = LocalServers(root)
        driverLinc = DriverLinc.install(app, 7400)
    }

    @After
    fun tearDown() = servers.close()

    /**
     * Only versionCode, enabled and interval vary; fileName and versionName stay 3.0.6. So 30006
     * is offered as newer than the installed 3.0.5, and 30004 is not. interval is in milliseconds,
     * an hour by default.
     */
    private fun config(versionCode: Int, enabled: Boolean = true, interval: Long = 3_600_000) =
        File(ota, "config.json").writeText(
            """{"versionCode":$versionCode,"fileName":"mp-3.0.6.apk","interval":$interval,"enabled":$enabled,"versionName":"3.0.6"}"""
        )

    private fun beta(enabled: Boolean) =
        File(ota, "config-beta.json").writeText("""{"versionCode":31000,"fileName":"mp-3.1.0.apk","enabled":$enabled,"versionName":"3.1.0"}""")

    private fun waitFor(condition: () -> Boolean) {
        // Gives the condition ten seconds of real time, checking it every 20 ms; a condition
        // already true returns at once.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    private fun startUpdatorAndWaitForConfig() {
        Updator(app)
        // Only waits for the first stored config, so a test that repeats this must clear the store
        // first, as olderOrDisabledVersionsShowNone does.
        waitFor { prefs.getString("production-config", null) != null }
    }

    private fun comeToForeground() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Idles the main looper so that what the activity's start posted has run before
        // notifications are read.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun pollsAtOnceThenAtTheConfigInterval() {
        config(30006, interval = 200)
        startUpdatorAndWaitForConfig()
        assertTrue(prefs.getString("production-config", null)!!.contains("30006"))
        config(30007, interval = 200)
        // With a 200 ms interval, the changed file is fetched again well within waitFor's ten
        // seconds.
        waitFor { prefs.getString("production-config", null)!!.contains("30007") }

        // An error page served in its place is not kept
        fun polls() = servers.requests.count { it.endsWith("/config.json") }
        val before = polls()
        File(ota, "config.json").writeText("<html>Service unavailable</html>")
        // Two further requests make sure at least one whole poll was answered with the HTML page,
        // even if a request was in flight when it was written. The sleep lets that reply's
        // handling finish.
        waitFor { polls() >= before + 2 }
        Thread.sleep(100)
        // The malformed reply left the stored 30007 config in place.
        assertEquals(30007L, SharedPreferenceAppConfigHelper.getAppConfigFromSharedPreferences(app, "production-config")!!.versionCode)
    }

    @Test
    fun newerVersionShowsTheUpdateNotification() {
        config(30006)
        startUpdatorAndWaitForConfig()
        comeToForeground()
        val notification = notifications.single()
        assertEquals("Update available", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Version 3.0.5 is installed, version 3.0.6 is available.", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals("Update", notification.actions.single().title)
    }

    @Test
    fun olderOrDisabledVersionsShowNone() {
        config(30004)
        startUpdatorAndWaitForConfig()
        comeToForeground()
        config(30006, enabled = false)
        // Clearing the store makes the next wait see the new config rather than the old one.
        prefs.edit().clear().commit()
        startUpdatorAndWaitForConfig()
        comeToForeground()
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun updateActionDownloadsAndInstallsThroughDriverLinc() {
        config(30006)
        startUpdatorAndWaitForConfig()
        comeToForeground()
        // Pressing the notification's one action starts UpdatorService, which the test then runs
        // itself.
        notifications.single().actions.single().actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(app).nextStartedService
        assertEquals(UpdatorService::class.java.name, started.component!!.className)
        Robolectric.buildService(UpdatorService::class.java, started).create().startCommand(0, 1)

        // The update queued one download, which completes here.
        assertEquals(1, Downloads.complete(app))
        shadowOf(Looper.getMainLooper()).idle()
        val path = driverLinc.inserted("installapk").single().getAsString("path")
        assertTrue(path, path.endsWith("mp-3.0.6.apk"))
        // The installed file holds the served text, so the apk was downloaded rather than only
        // named.
        assertEquals("apk 3.0.6", File(path).readText())
    }

    @Test
    fun failedDownloadShowsTheErrorNotification() {
        config(30006)
        startUpdatorAndWaitForConfig()
        // With its apk gone from the folder, the download fails.
        File(ota, "mp-3.0.6.apk").delete()
        Robolectric.buildService(UpdatorService::class.java).create().startCommand(0, 1)
        Downloads.complete(app)
        shadowOf(Looper.getMainLooper()).idle()
        // A failed download requests no install, only the error notification.
        assertTrue(driverLinc.inserted("installapk").isEmpty())
        assertEquals("Update failed", notifications.single().extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun betaVersionIsCheckedAndInstalled() {
        val manager = BetaUpdateManager()
        beta(enabled = false)
        // A disabled beta config gives null; an enabled one gives its versionName.
        assertNull(manager.checkBetaVersion(app))
        beta(enabled = true)
        assertEquals("3.1.0", manager.checkBetaVersion(app))

        manager.downloadAndInstallBetaVersion(app)
        waitFor { Downloads.complete(app) == 1 }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(driverLinc.inserted("installapk").single().getAsString("path").endsWith("mp-3.1.0.apk"))
    }

    @Test
    fun missingOrBadConfigs() {
        // A missing config-beta.json throws AppConfigNullException; a malformed one throws
        // InvalidConfigException.
        assertThrows(AppConfigNullException::class.java) { BetaUpdateManager().checkBetaVersion(app) }
        File(ota, "config-beta.json").writeText("{not json")
        assertThrows(InvalidConfigException::class.java) { BetaUpdateManager().checkBetaVersion(app) }

        prefs.edit().putString("production-config", "{not json").commit()
        // A malformed stored production config surfaces as the parser's JSONException.
        assertThrows(JSONException::class.java) {
            SharedPreferenceAppConfigHelper.getAppConfigFromSharedPreferences(app, "production-config")
        }
    }

    @Test
    fun withoutDriverLincNothingStarts() {
        // Without the DriverLinc bridge package, the Updator fetches no config: after 300 ms the
        // store is still empty.
        shadowOf(app.packageManager).removePackage(DriverLinc.BRIDGE)
        config(30006)
        Updator(app)
        Thread.sleep(300)
        assertNull(prefs.getString("production-config", null))
    }
}
