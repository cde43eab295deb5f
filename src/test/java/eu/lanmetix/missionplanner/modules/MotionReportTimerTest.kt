package eu.lanmetix.missionplanner.modules

import android.app.AlarmManager
import eu.lanmetix.missionplanner.host.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The driving-stop timer. Its module keeps the AlarmManager of the process's application in a
 * companion object, so this class runs in a sandbox (class loader) of its own, as a new process.
 */
@RunWith(AppTestRunner::class)
@Config(instrumentedPackages = ["eu.lanmetix.missionplanner.host.timer"])
class MotionReportTimerTest {
    private val js = AppHost()
    private val alarms get() = shadowOf(js.app.getSystemService(AlarmManager::class.java)).scheduledAlarms

    @Test
    fun drivingStopTimerFiresTheStopEvent() {
        js.call("MotionTriggeredReportTimerModule.launchDrivingStopEventTimer(5)")
        val alarm = alarms.single()
        assertTrue(alarm.triggerAtMs in System.currentTimeMillis() + 290_000..System.currentTimeMillis() + 300_000)
        alarm.operation!!.send()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        js.host.settle(300)
        assertEquals(listOf("event DrivingStopEvent: {}"), js.output().filter { it.startsWith("event") })
        js.call("MotionTriggeredReportTimerModule.removeDrivingStopEventTimer()")
        assertTrue(alarms.isEmpty())
    }
}
