/*
 * Sends Pushy broadcasts and Firebase messages into the app and checks where they end up, using
 * the next started activity and the hidden-restart flag as evidence. When a JsHost exists, the
 * push reaches it as a Notification event. Without one, nothing starts at once, and a hidden
 * restart of MainActivity appears only after the main looper has run for five seconds. The
 * Firebase service follows the same rule, and once JsHost is up its messages start nothing.
 */
package eu.lanmetix.missionplanner.broadcastreceivers

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import eu.lanmetix.missionplanner.MainActivity
import eu.lanmetix.missionplanner.MainApplication
import eu.lanmetix.missionplanner.host.AppTestRunner
import eu.lanmetix.missionplanner.host.JsHost
import eu.lanmetix.missionplanner.services.AppSensitiveFireBaseMessagingService
import eu.lanmetix.missionplanner.utils.SharedPreferencesManager
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Pushy pushes: to JS while React runs, otherwise a hidden restart of the app. */
@RunWith(AppTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    /**
     * The message extra becomes the JSON body of the Notification event.
     */
    private val push = Intent("pushy.me").putExtra("message", "new mission")

    @Test
    fun pushReachesJsWhileReactRuns() {
        val out = mutableListOf<String>()
        JsHost(app) { out.add(it) }
        app.sendBroadcast(push)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("""event Notification: {"message":"new mission"}"""), out)
    }

    @Test
    fun pushWithoutReactRestartsTheAppHidden() {
        app.sendBroadcast(push)
        shadowOf(Looper.getMainLooper()).idle()
        // Right after delivery nothing has started, because the restart is delayed.
        assertNull(shadowOf(app).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(SharedPreferencesManager.isRunningHiddenRestart())
    }

    @Test
    fun fireBaseMessagesWaitForReact() {
        val service = Robolectric.buildService(AppSensitiveFireBaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("message", "new mission") }))
        service.onNewToken("token-1")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(SharedPreferencesManager.isRunningHiddenRestart())

        // Clears the earlier starts so that the second half sees only what the next message
        // starts.
        shadowOf(app).clearNextStartedActivities()
        JsHost(app) { }
        // An empty message that arrives while React runs starts no activity.
        service.onMessageReceived(RemoteMessage(Bundle()))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
