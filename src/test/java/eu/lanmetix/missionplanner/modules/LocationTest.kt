/*
 * Tests LocationModule on Android's LocationManager, with Robolectric shadows granting permission,
 * switching providers and simulating fixes. The status code read from getLastKnownLocation depends
 * on permission, on whether a provider is on, and on the fix's age against the maxAge in seconds.
 * Location updates start only after setEnabled(true). The second half checks that updates stopped
 * by setEnabled(false) stay stopped when GPS comes back on. A separate test checks that the GPS
 * dialog is shown only once until it is reset.
 */
package eu.lanmetix.missionplanner.modules

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import java.time.Duration
import eu.lanmetix.missionplanner.host.AppTestRunner
import eu.lanmetix.missionplanner.utils.SharedPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** LocationModule on Android's LocationManager (Google Play services are missing here). */
@RunWith(AppTestRunner::class)
class LocationTest {
    private val js = AppHost()
    /**
     * Both the shadow calls and simulateLocation act on this system service, the same one the
     * module reads from.
     */
    private val locationManager = js.app.getSystemService(LocationManager::class.java)

    /**
     * Each fix is 10 m accurate at longitude 4.3. Its wall-clock time lies ageMillis in the past,
     * so its age can be compared against the maxAge given in seconds.
     */
    private fun fix(ageMillis: Long, latitude: Double = 52.1) = Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude
        longitude = 4.3
        accuracy = 10f
        time = System.currentTimeMillis() - ageMillis
    }

    /**
     * This takes the single resolved line and reads the one-digit status field, for example 3 from
     * {"status":3,…}. The !! fails the test if there is no status field.
     */
    private fun status(maxAgeSeconds: Int) =
        Regex(""""status":(\d)""").find(js.call("LocationModule.getLastKnownLocation($maxAgeSeconds)").single())!!.groupValues[1].toInt()

    @Test
    fun fixesAreStoredAndReturnedWithTheirStatus() {
        // Before any permission is granted, the expected status is 1.
        assertEquals(1, status(60))
        shadowOf(js.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Without setEnabled(true), the simulated fix below would not reach the module.
        js.call("LocationModule.setEnabled(true)")

        shadowOf(locationManager).simulateLocation(fix(ageMillis = 10_000))
        val fresh = js.call("LocationModule.getLastKnownLocation(60)").single()
        // A 10 s old fix is within 60 s, so it gives status 0 and carries its latitude.
        assertTrue(fresh, fresh.contains(""""status":0""") && fresh.contains(""""latitude":52.1"""))
        // the age is in seconds: a fix of 10 s is too old for 5
        assertEquals(3, status(5))

        js.call("LocationModule.setEnabled(false)")
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        // With both providers off, the expected status is 2, even though a fix is stored.
        assertEquals(2, status(60))
        assertEquals(listOf("""resolve LocationModule.isLocationEnabled: {"enabled":false}"""), js.call("LocationModule.isLocationEnabled()"))

        // updates stopped while location is off stay stopped when it is back on
        fun gps(on: Boolean) {
            shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, on)
            // Running the main looper lets the module handle the provider change before the next
            // step.
            shadowOf(Looper.getMainLooper()).idle()
        }
        fun newFix(latitude: Double) {
            // Moving the looper clock three minutes ahead, and stamping the fix with the advanced
            // elapsed realtime, makes each new fix later than the one before.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3))
            shadowOf(locationManager).simulateLocation(fix(ageMillis = 0, latitude).apply { elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() })
            shadowOf(Looper.getMainLooper()).idle()
        }
        js.call("LocationModule.setEnabled(true)")
        gps(true)
        newFix(52.5)
        assertEquals(52.5, SharedPreferencesManager.getLastKnownLocation().latitude, 0.001)
        gps(false)
        js.call("LocationModule.setEnabled(false)")
        gps(true)
        newFix(53.0)
        // GPS is back on but the module was disabled while it was off, so the 53.0 fix is ignored
        // and 52.5 stays stored.
        assertEquals(52.5, SharedPreferencesManager.getLastKnownLocation().latitude, 0.001)
    }

    @Test
    fun gpsDialogIsShownOncePerStart() {
        shadowOf(js.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        // The dialog is shown, and the callback has no arguments; a second request in the same
        // start is refused with a message.
        assertEquals(listOf("callback LocationModule.showGpsDialog: []"), js.call("LocationModule.showGpsDialog(true)"))
        assertEquals(listOf("""callback LocationModule.showGpsDialog: ["Dialog has already been shown this startup"]"""),
            js.call("LocationModule.showGpsDialog(true)"))
        // The reports variant is not blocked by the dialog already shown above.
        assertEquals(listOf("callback LocationModule.showGpsDialogForReports: []"), js.call("LocationModule.showGpsDialogForReports()"))
        // After a reset, showGpsDialog works again within the same start.
        js.call("LocationModule.resetGpsDialog()")
        assertEquals(listOf("callback LocationModule.showGpsDialog: []"), js.call("LocationModule.showGpsDialog(true)"))

        js.call("LocationModule.enableLocation()")
        // enableLocation opens the system location settings.
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(js.app).nextStartedActivity.action)
    }
}
