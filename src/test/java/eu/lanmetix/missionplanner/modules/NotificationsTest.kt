/*
 * Covers NotificationModule and TimerModule as JS calls them, plus the system's side: pending
 * intents sent on tap or swipe, alarms, and the activity going to the background. A notification's
 * id picks its channel, and unknown ids post nothing. Taps and swipes go through an activity,
 * which then starts a headless-JS task service. An expired mission timer opens a dialog event
 * while the app is in the foreground, and becomes a notification in the background. Tapping that
 * notification starts the clicked task, and swiping it sets a reminder alarm.
 */
package eu.lanmetix.missionplanner.modules

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import eu.lanmetix.missionplanner.MainActivity
import eu.lanmetix.missionplanner.MainApplication
import eu.lanmetix.missionplanner.headlessjs.NotificationTasks
import eu.lanmetix.missionplanner.modules.notification.NotificationActivity
import eu.lanmetix.missionplanner.host.AppTestRunner
import eu.lanmetix.missionplanner.host.ProcessExit
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Notifications and mission timers, as JS and the system drive them. */
@RunWith(AppTestRunner::class)
class NotificationsTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    /**
     * The host is lazy, so tapWithoutReactRestartsTheApp, which never uses js, builds MainActivity
     * itself without an AppHost.
     */
    private val js by lazy { AppHost() }
    private val manager = app.getSystemService(NotificationManager::class.java)!!
    /**
     * These getters read the shadow again on each access, so they always show the current
     * notifications and alarms.
     */
    private val notifications: List<Notification> get() = shadowOf(manager).allNotifications
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms

    @Test
    fun notificationsGoToTheirChannels() {
        // Settling first lets the app create its channels before they are listed.
        js.host.settle(0)
        assertTrue(manager.notificationChannels.map { it.id }.containsAll(listOf("NewMissionChannel", "TimerExpiredChannel", "KeepAliveServiceChannel")))
        js.call("""NotificationModule.launchNotification(1, "New mission", "<b>Rotterdam</b>", "All the <i>details</i>", "#1565C0", true)""")
        // Id 99 has no channel, so only the notification with id 1 is posted.
        js.call("""NotificationModule.launchNotification(99, "Unknown", "x", null, "#000000", false)""")
        val notification = notifications.single()
        assertEquals("NewMissionChannel", notification.channelId)
        assertEquals("New mission", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        // The HTML text is shown without its tags: "<b>Rotterdam</b>" becomes "Rotterdam".
        assertEquals("Rotterdam", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // "#1565C0" is read as an opaque colour, with alpha FF.
        assertEquals(0xFF1565C0.toInt(), notification.color)
        js.call("NotificationModule.cancelNotification(1)")
        assertTrue(notifications.isEmpty())

        val channels = mapOf(2 to "DeletedMissionChannel", 3 to "UpdatedMissionChannel", 4 to "NewTripChannel",
            5 to "RestrictedExecutionMissionChannel", 6 to "DeletedTripXDataChannel", 300 to "DrivingStopEventChannel")
        channels.keys.forEach { js.call("""NotificationModule.launchNotification($it, "Title", "text", null, "#000000", false)""") }
        // Each id in the map should be active exactly once, in its own channel, which is checked
        // by comparing id-to-channel maps.
        assertEquals(channels, shadowOf(manager).activeNotifications.associate { it.id to it.notification.channelId })
    }

    @Test
    fun tappingANotificationStartsItsHeadlessTask() {
        js.call("""NotificationModule.launchNotification(3, "Updated", "mission", null, "#1565C0", true)""")
        notifications.single().contentIntent.send()
        ShadowLooper.idleMainLooper()
        val tapped = shadowOf(js.app).nextStartedActivity
        // The tap reaches the already running activity as a new intent, which then starts
        // services.
        js.controller.newIntent(tapped)
        ShadowLooper.idleMainLooper()
        // Collects started services until the shadow has none left (null), since more than one may
        // have started.
        val started = generateSequence { shadowOf(js.app).nextStartedService }.toList()
        assertTrue(started.toString(), started.any { it.component!!.className == NotificationTasks.NotificationClickedTask::class.java.name })
    }

    @Test
    fun swipingANotificationStartsItsHeadlessTask() {
        js.call("""NotificationModule.launchNotification(1, "New", "mission", null, "#1565C0", true)""")
        notifications.single().deleteIntent.send()
        ShadowLooper.idleMainLooper()
        val swiped = shadowOf(js.app).nextStartedActivity
        // The swipe goes to NotificationActivity first; setting it up then starts the swiped task
        // with the notification's id.
        assertEquals(NotificationActivity::class.java.name, swiped.component!!.className)
        Robolectric.buildActivity(NotificationActivity::class.java, swiped).setup()
        val started = shadowOf(js.app).nextStartedService
        assertEquals(NotificationTasks.NotificationSwipedTask::class.java.name, started.component!!.className)
        assertEquals(1, started.getIntExtra("id", -1))
    }

    @Test
    fun timersSetAndCancelTheirAlarmClock() {
        // The arguments are mission id, timer id, a number, a title and a text. With 1, the alarm
        // is set more than 50 s ahead.
        js.call("""TimerModule.launchTimer("101", "t1", 1, "Mission 1", "Unload")""")
        val alarm = alarms.single()
        assertTrue(alarm.triggerAtMs > System.currentTimeMillis() + 50_000)
        // An alarm with AlarmClockInfo is an alarm clock, not a plain alarm.
        assertTrue(alarm.alarmClockInfo != null)
        // Timers are removed by their mission id.
        js.call("""TimerModule.removeTimer("101")""")
        assertTrue(alarms.isEmpty())
    }

    @Test
    fun expiredTimerOpensTheDialogInTheForeground() {
        js.call("""TimerModule.launchTimer("102", "t1", 0, "Mission 1", "Unload")""")
        Thread.sleep(1_500) // the dialog loop's first turn
        js.host.settle(1_000)
        // The dialog event names the mission whose timer expired.
        assertTrue(js.output().toString(), js.output().any { it.startsWith("event openDialog") && it.contains(""""mission":"102"""") })
        js.call("TimerModule.reset()")
    }

    /** The app in the background when the mission's timer expires: the timer's notification. */
    private fun expiredInTheBackground(mission: String): Notification {
        // Pausing and stopping the activity puts the app in the background, and the looper's one
        // second lets that be handled before the timer expires.
        js.controller.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // A timer of 0 expires at once, so its notification is already posted when this returns.
        js.call("""TimerModule.launchTimer("$mission", "t2", 0, "Mission 2", "Load")""")
        return notifications.single()
    }

    @Test
    fun expiredTimerIsANotificationInTheBackground() {
        val notification = expiredInTheBackground("103")
        assertEquals("TimerExpiredChannel", notification.channelId)
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Load"))
        js.call("TimerModule.reset()")
        // reset also removes the posted timer notification.
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun timerNotificationOpensTheAppAndItsSwipeRemindsAgainIn30Seconds() {
        val timer = expiredInTheBackground("104")
        timer.contentIntent.send()
        Robolectric.buildActivity(NotificationActivity::class.java, shadowOf(js.app).nextStartedActivity).setup()
        val clicked = shadowOf(js.app).nextStartedService
        assertEquals(NotificationTasks.NotificationClickedTask::class.java.name, clicked.component!!.className)
        // The timer notification is expected to use id 200, not a mission's id, and tapping it
        // leaves no alarm behind.
        assertEquals(200, clicked.getIntExtra("id", -1))
        assertTrue(alarms.isEmpty())
        timer.deleteIntent.send()
        Robolectric.buildActivity(NotificationActivity::class.java, shadowOf(js.app).nextStartedActivity).setup()
        val reminder = alarms.single()
        // The swipe sets a reminder alarm between 25 and 30 s ahead.
        assertTrue(reminder.triggerAtMs in System.currentTimeMillis() + 25_000..System.currentTimeMillis() + 30_000)
        js.call("TimerModule.reset()")
    }

    @Test
    fun tapWithoutReactRestartsTheApp() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // A notification tap with extras notification and id, given to a MainActivity built
        // without the host.
        val tap = Intent(app, MainActivity::class.java).putExtra("notification", true).putExtra("id", 3)
        // The app is expected to end its process, which surfaces as ProcessExit, after starting
        // MainActivity again.
        assertThrows(ProcessExit::class.java) { controller.newIntent(tap) }
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
