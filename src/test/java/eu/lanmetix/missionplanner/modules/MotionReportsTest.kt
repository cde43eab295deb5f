/*
 * Feeds simulated GPS fixes, one a minute, through LocationManager into
 * MotionTriggeredReportModule and checks the DrivingEvent and DrivingStopEvent it emits. Triggers
 * arrive as a JSON string in setEnabled: minutes and speed for driving, minutes for standing
 * still, metres travelled and a minimum speed. fix() advances the main looper's clock to the fix's
 * second and then lets the host settle, so events are in the output when the test reads them. Each
 * test checks a different part: the full cycle, new triggers surviving a location restart, and
 * enabling without triggers.
 */
package eu.lanmetix.missionplanner.modules

import android.Manifest
import android.location.Location
import android.location.LocationManager
import eu.lanmetix.missionplanner.host.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Motion-triggered reports: driving and stopping, from the fixes a device's GPS gives. */
@RunWith(AppTestRunner::class)
class MotionReportsTest {
    private val app = org.robolectric.RuntimeEnvironment.getApplication()
    /**
     * Permission and GPS are set up here, as a field, so they are in place before js below creates
     * the app. Field initializers run in order, so this has to stay above js.
     */
    private val locationManager = app.getSystemService(LocationManager::class.java)!!.also {
        // a device with its GPS on and the permission granted when the app starts
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(it).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }
    private val js = AppHost()
    /**
     * Fix times are counted from this moment, in seconds.
     */
    private val start = System.currentTimeMillis()

    /**
     * This is the second of the last fix. Each fix() advances the looper by the difference from
     * it, so seconds must only grow.
     */
    private var clock = 0L

    /** A GPS fix at second seconds; the device's clock moves on to it (one fix a minute at most). */
    private fun fix(seconds: Long, metersEast: Double, speedKmH: Float) {
        // For example, fix(60) after fix(0) runs the looper 60 s ahead.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds - clock))
        clock = seconds
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 52.0
            // Metres east are divided by about the metres in one degree of longitude at latitude
            // 52, so 1000 m adds roughly 0.0146°.
            longitude = 4.0 + metersEast / 68_600.0
            // Speed is set in m/s: 60 km/h becomes about 16.7 m/s.
            speed = speedKmH / 3.6f
            accuracy = 5f
            time = start + seconds * 1000
            elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
        })
        // Gives the module 300 ms to turn the fix into events before the test reads them.
        js.host.settle(300)
    }

    /**
     * Keeps only the driving lines and cuts each at its colon, so "event DrivingEvent: {}" becomes
     * "event DrivingEvent".
     */
    private fun events() = js.output().filter { it.startsWith("event Driving") }.map { it.substringBefore(":") }

    @Test
    fun drivingThenStandingStill() {
        js.call("""MotionTriggeredReportModule.setEnabled(true, "{\"driven_minutes\":1,\"driven_speed\":20,\"still_minutes\":1,\"meters_traveled\":100,\"min_speed\":5}")""")

        // Three fixes a minute apart at 60 km/h, 1000 m apart, exceed driven_speed 20 for
        // driven_minutes 1 and give one DrivingEvent.
        fix(0, 0.0, 60f)
        fix(60, 1000.0, 60f)
        fix(120, 2000.0, 60f)
        assertEquals(listOf("event DrivingEvent"), events())

        // Speed 0 and a 10 m last hop (under meters_traveled 100) for still_minutes 1 give the
        // stop event.
        fix(180, 2010.0, 0f)
        fix(240, 2010.0, 0f)
        fix(300, 2010.0, 0f)
        assertEquals(listOf("event DrivingEvent", "event DrivingStopEvent"), events())

        js.call("MotionTriggeredReportModule.setEnabled(false, null)")
        fix(360, 3000.0, 60f)
        // The earlier two events no longer appear in js.output() here, and once disabled, a fast
        // fix adds none.
        assertTrue(events().isEmpty())
    }

    @Test
    fun newTriggersOutlastALocationRestart() {
        js.call("""MotionTriggeredReportModule.setEnabled(true, "{\"driven_minutes\":1,\"driven_speed\":20,\"still_minutes\":1,\"meters_traveled\":100,\"min_speed\":5}")""")
        // The second call replaces the triggers with driven_speed 100. After GPS goes off and on,
        // the fixes at 60 km/h must stay below it, which shows the new triggers are still used.
        js.call("""MotionTriggeredReportModule.setEnabled(true, "{\"driven_minutes\":1,\"driven_speed\":100,\"still_minutes\":1,\"meters_traveled\":100,\"min_speed\":5}")""")
        // the user turns location off and on again
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(android.os.Looper.getMainLooper()).idle()

        fix(0, 0.0, 60f)
        fix(60, 1000.0, 60f)
        fix(120, 2000.0, 60f)
        assertTrue(events().isEmpty())
    }

    @Test
    fun enabledWithoutTriggersThenDisabled() {
        js.call("MotionTriggeredReportModule.setEnabled(true, null)")
        // Disabling after enabling with null triggers is expected to send nothing back.
        assertEquals(listOf<String>(), js.call("MotionTriggeredReportModule.setEnabled(false, null)"))
    }
}
