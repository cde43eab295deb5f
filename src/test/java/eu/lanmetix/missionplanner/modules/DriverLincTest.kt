/*
 * Checks how the app reacts when the `DriverLinc` package is added or removed while it is running.
 * `packageBroadcast` sends the package change and waits. After an add, the rows set up beforehand
 * are synced into vehicle data and activity events. After a remove, later provider writes are no
 * longer picked up.
 */
package eu.lanmetix.missionplanner.modules

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import eu.lanmetix.missionplanner.host.AppTestRunner
import eu.lanmetix.missionplanner.host.DriverLinc
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** DriverLinc, another app: added or removed after the app started, and its sync. */
@RunWith(AppTestRunner::class)
class DriverLincTest {
    private val js = AppHost()

    private fun values(vararg pairs: Pair<String, Any>) = ContentValues().apply {
        // `Long` values are kept as longs so large odometer values are stored as numbers.
        pairs.forEach { (key, value) -> when (value) { is Int -> put(key, value); is Long -> put(key, value); else -> put(key, value.toString()) } }
    }

    private fun packageBroadcast(action: String) {
        // The broadcast's data URI names the `DriverLinc` package so the app's receiver can match
        // it.
        js.app.sendBroadcast(Intent(action, Uri.parse("package:" + DriverLinc.BRIDGE)))
        js.host.settle(1000)
    }

    @Test
    fun addedDriverLincIsSynchronized() {
        // The rows are filled in before the add broadcast, so the sync that runs on the broadcast
        // reads them.
        val dl = DriverLinc.install(js.app, 7400)
        dl.rows["odometer"] = mutableListOf(values("live" to 1, "value" to 123456L))
        dl.rows["fuelometer"] = mutableListOf(values("live" to 1, "value" to 80L))
        dl.rows["drivercards"] = mutableListOf(values("card_1_value" to "DRIVER-1"))
        dl.rows["obuprinter"] = mutableListOf(values("obu_printer_data" to "printer"))
        dl.rows["activity_subactivity"] = mutableListOf(values(
            "_id" to 1, "activity_code" to 2, "activity_name" to "Driving", "subactivity_code" to 3, "subactivity_name" to "Highway"))
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED)

        val vehicle = js.call("VehicleInformationModule.getVehicleInformation()").single()
        listOf("123456", "80", "DRIVER-1", "printer").forEach { assertTrue(vehicle, vehicle.contains(it)) }
        // This call produces no output lines of its own.
        assertTrue(js.output().toString(), js.call("DriverLincModule.getActivityAndSubActivityNameFromDL()").isEmpty())

        dl.put("activity_subactivity", values(
            "_id" to 1, "activity_code" to 4, "activity_name" to "Rest", "subactivity_code" to 5, "subactivity_name" to "Break"))
        js.host.settle(1000)
        val events = js.output().filter { it.startsWith("event activitySubActivityUpdate") }
        // A single change to the row yields exactly one update event.
        assertEquals(events.toString(), 1, events.size)
        assertTrue(events.single().contains(""""activityName":"Rest""""))

        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED)
        dl.put("odometer", values("live" to 1, "value" to 999L))
        js.host.settle(500)
        // After removal the new odometer value is ignored and the earlier one is kept.
        assertTrue(js.call("VehicleInformationModule.getVehicleInformation()").single().contains("123456"))
    }

    @Test
    fun withoutDriverLincAtStart() {
        assertEquals(listOf("""resolve DriverLincModule.getProviderInformation: {"isDriverLincInstalled":false}"""),
            js.call("DriverLincModule.getProviderInformation()").map { it.replace(Regex("\\{\"[a-zA-Z]+\""), "{\"isDriverLincInstalled\"") })
        assertEquals(listOf("""resolve SubactivityModule.getSubActivityChangeStatus: {"subActivityChangeStatus":-100}"""),
            js.call("SubactivityModule.getSubActivityChangeStatus()").map { it.replace(Regex("\\{\"[a-zA-Z]+\""), "{\"subActivityChangeStatus\"") })
        assertEquals(listOf("callback DriverLincModule.hasCamScanner: [false]"), js.call("DriverLincModule.hasCamScanner()"))
    }
}
