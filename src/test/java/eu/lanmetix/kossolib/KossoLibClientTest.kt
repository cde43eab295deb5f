/*
 * Tests KossoLibClient with and without a simulated core app, installed through CoreApp.install,
 * which exposes the credentials, logged-in apps and logout records it receives. Saved credentials
 * are kept locally and also reach the core app when it exists. When credentials are read back, the
 * core app's copy for the same user returns the saved credentials, a different user fails with
 * CredentialsChangedKossoLibException, and incomplete or unparsable data falls back to the local
 * copy. Logout keeps only the customer and informs the core app. Forced-logout broadcasts reach
 * the init callback only when they name another app.
 */
package eu.lanmetix.kossolib

import android.content.Intent
import android.os.Looper
import eu.lanmetix.coreapp.core.usecase.Outcome
import eu.lanmetix.kossolib.api.KossoLibClient
import eu.lanmetix.kossolib.api.exception.CredentialsChangedKossoLibException
import eu.lanmetix.kossolib.api.model.KossoCredentials
import eu.lanmetix.missionplanner.MainApplication
import eu.lanmetix.missionplanner.host.AppTestRunner
import eu.lanmetix.missionplanner.host.CoreApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class KossoLibClientTest {
    private val app get() = RuntimeEnvironment.getApplication() as MainApplication
    private val client: KossoLibClient get() = app.kossoLibClient
    private val bob = KossoCredentials("ACME", "bob", "secret", true)

    @Test
    fun kossoIsAvailableWhenTheCoreAppIsInstalled() {
        // With no core app installed, the answer is Success(false), not a Failure.
        assertEquals(Outcome.Success(false), client.isKossoAvailable())
        CoreApp.install(app)
        assertEquals(Outcome.Success(true), client.isKossoAvailable())
    }

    @Test
    fun savedCredentialsAreKeptLocallyWithoutTheCoreApp() {
        client.saveCredentials(bob, true)
        assertEquals(Outcome.Success(bob), client.getCredentials())
    }

    @Test
    fun savedCredentialsReachTheCoreApp() {
        val core = CoreApp.install(app)
        client.saveCredentials(bob, true)
        // The core app receives JSON that uses snake_case for the is_driver field.
        assertEquals("""{"customer":"ACME","user":"bob","password":"secret","is_driver":true}""", core.credentials)

        // This JSON has no is_driver, yet reading gives bob with is_driver true, so the flag comes
        // from the local copy.
        core.credentials = """{"customer":"ACME","user":"bob","password":"secret"}"""
        assertEquals(Outcome.Success(bob), client.getCredentials())
    }

    @Test
    fun credentialsChangedInTheCoreAppFail() {
        val core = CoreApp.install(app)
        client.saveCredentials(bob, false)
        // The core app now reports a different user and password from the ones that were saved.
        core.credentials = """{"customer":"ACME","user":"alice","password":"other"}"""
        val outcome = client.getCredentials()
        assertTrue((outcome as Outcome.Failure).exception is CredentialsChangedKossoLibException)
    }

    @Test
    fun incompleteOrBrokenCoreAppCredentialsKeepTheLocalOnes() {
        val core = CoreApp.install(app)
        client.saveCredentials(bob, true)
        // With no user or password, the data is treated as unusable rather than as a change of
        // user.
        core.credentials = """{"customer":"ACME"}"""
        assertEquals(Outcome.Success(bob), client.getCredentials())
        core.credentials = "{not json"
        assertEquals(Outcome.Success(bob), client.getCredentials())
    }

    @Test
    fun otherAppsLoggedIn() {
        val core = CoreApp.install(app)
        client.saveCredentials(bob, true)
        assertEquals(Outcome.Success(false), client.areOtherAppsLoggedIn())
        core.loggedApps.add("eu.lanmetix.otherapp")
        assertEquals(Outcome.Success(true), client.areOtherAppsLoggedIn())
    }

    @Test
    fun logoutKeepsOnlyTheCustomerAndTellsTheCoreApp() {
        val core = CoreApp.install(app)
        client.saveCredentials(bob, true)
        // A normal logout and a forced one are both sent. The core app records each with
        // FORCE_LOG_OUT and the caller's package.
        client.logout(false)
        client.logout(true)

        // Only the customer is kept after logout.
        assertEquals(Outcome.Success(KossoCredentials("ACME")), client.getCredentials())
        assertEquals(listOf(false, true), core.logouts.map { it.getAsBoolean("FORCE_LOG_OUT") })
        assertEquals(setOf(app.packageName), core.logouts.map { it.getAsString("CALLER_ID") }.toSet())
        assertTrue(core.loggedApps.isEmpty())
    }

    @Test
    fun forcedLogoutsOfOtherAppsReachTheCallback() {
        var calls = 0
        client.init { calls++ }
        // Sends a forced-logout broadcast, naming the app that caused it if given, and then drains
        // the main looper so the receivers run before the next assertion.
        fun broadcast(caller: String?) {
            app.sendBroadcast(Intent(CoreApp.FORCED_LOGOUT).apply { caller?.let { putExtra("FORCED_LOGOUT_APP", it) } })
            shadowOf(Looper.getMainLooper()).idle()
        }
        broadcast(app.packageName)
        broadcast(null)
        // Broadcasts that name this app, or no app at all, are ignored.
        assertEquals(0, calls)
        broadcast("eu.lanmetix.otherapp")
        // This checks that the callback ran at least once, not exactly once.
        assertTrue(calls > 0)
    }

    @Test
    fun noCredentialsAtAll() {
        CoreApp.install(app)
        // With the core app present but nothing saved, getCredentials succeeds with null data
        // instead of failing.
        assertNull((client.getCredentials() as Outcome.Success).data)
        assertFalse((client.areOtherAppsLoggedIn() as Outcome.Success).data)
    }
}
