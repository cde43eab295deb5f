package eu.lanmetix.missionplanner.utils

import android.location.Location
import eu.lanmetix.missionplanner.host.AppTestRunner
import eu.lanmetix.missionplanner.model.TriggerEvents
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** MotionEventsProcessor's thresholds: speed, minutes and the last hop's distance. */
@RunWith(AppTestRunner::class)
class MotionEventsProcessorTest {
    private val events = mutableListOf<String>()
    private val listener = object : MotionEventsProcessor.MotionEventListener {
        override fun onDrivingEvent() { events.add("drive") }
        override fun onDrivingStopEvent() { events.add("stop") }
    }
    private val processor = MotionEventsProcessor(TriggerEvents(drivenMinutes = 2, drivenSpeed = 20, stillMinutes = 2, metersTraveled = 100, minSpeed = 10))

    /** A fix at minute, metersEast of a fixed point, at speedKmH. */
    private fun fix(minute: Int, metersEast: Double, speedKmH: Double) = processor.processLocation(Location("gps").apply {
        latitude = 52.0
        longitude = 4.0 + metersEast / 68_600.0
        speed = (speedKmH / 3.6).toFloat()
        time = 1_000_000L + minute * 60_000L
    }, listener)

    @Test
    fun aDriveIsAboveDrivenSpeedForDrivenMinutes() {
        fix(0, 0.0, 19.0)
        fix(3, 0.0, 19.0)
        fix(4, 0.0, 30.0)
        fix(5, 0.0, 10.0) // a slow fix ends the window
        fix(6, 0.0, 30.0)
        fix(7, 0.0, 30.0)
        assertEquals(emptyList<String>(), events)
        fix(8, 0.0, 30.0)
        assertEquals(listOf("drive"), events)
        fix(20, 0.0, 30.0)
        assertEquals(listOf("drive"), events)
    }

    @Test
    fun aStopIsSlowForStillMinutesWithAShortLastHop() {
        processor.mTriggerEvents.drivenMinutes = 0
        fix(0, 0.0, 50.0)
        fix(1, 0.0, 9.0)
        fix(2, 0.0, 9.0)
        fix(3, 500.0, 5.0) // still minutes reached, but 500 m from the last fix: stopped, no event
        fix(4, 500.0, 0.0)
        assertEquals(listOf("drive"), events)
        fix(5, 500.0, 50.0)
        fix(6, 500.0, 11.0) // above the minimum speed: the stop window ends
        fix(7, 500.0, 0.0)
        fix(8, 510.0, 0.0)
        assertEquals(listOf("drive", "drive"), events)
        fix(9, 520.0, 0.0)
        assertEquals(listOf("drive", "drive", "stop"), events)
    }
}
