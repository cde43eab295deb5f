package eu.lanmetix.missionplanner.broadcastreceivers

import android.content.Intent
import android.os.Looper
import eu.lanmetix.missionplanner.MainActivity
import eu.lanmetix.missionplanner.MainApplication
import eu.lanmetix.missionplanner.host.AppTestRunner
import eu.lanmetix.missionplanner.host.JsHost
import eu.lanmetix.missionplanner.utils.SharedPreferencesManager
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Pushy pushes: to JS while React runs, otherwise a hidden restart of the app. */
@RunWith(AppTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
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
        assertNull(shadowOf(app).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(SharedPreferencesManager.isRunningHiddenRestart())
    }
}
