/*
 * Runs the app with the `DriverLinc` provider already installed, using the `DriverLincDevice`
 * application, and checks the modules that read from it and write to it. Rows placed with `dl.put`
 * reach the app's sync, so vehicle data and activity updates are visible to JS after `settle`.
 * Rows the modules insert are read back with `dl.inserted`.
 */
package eu.lanmetix.missionplanner.modules

import android.content.ContentValues
import eu.lanmetix.missionplanner.host.AppTestRunner
import eu.lanmetix.missionplanner.host.DriverLinc
import eu.lanmetix.missionplanner.host.DriverLincDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** DriverLinc installed before the app's process starts: its module paths and its sync. */
@RunWith(AppTestRunner::class)
@Config(application = DriverLincDevice::class)
class DriverLincAtStartTest {
    private val js = AppHost()
    private val dl = DriverLincDevice.driverLinc

    private fun values(vararg pairs: Pair<String, Any>) = ContentValues().apply {
        // `Int` values are stored as integers and all other values as strings, which matches the
        // inserted rows compared below.
        pairs.forEach { (key, value) -> if (value is Int) put(key, value) else put(key, value.toString()) }
    }

    @Test
    fun driverLincModule() {
        dl.put("odometer", values("live" to 1, "value" to 4242)) // synchronized since React started
        js.host.settle(500)
        assertTrue(js.call("VehicleInformationModule.getVehicleInformation()").single().contains("4242"))
        assertEquals(listOf("""resolve DriverLincModule.getProviderInformation: {"isDriverLincInstalled":true}"""),
            js.call("DriverLincModule.getProviderInformation()"))
        dl.put("activity_subactivity", values("_id" to 1, "activity_code" to 2, "activity_name" to "Driving", "subactivity_code" to 3, "subactivity_name" to "Highway"))
        js.host.settle(500)
        // Only the update events are kept from this call's output.
        val update = js.call("DriverLincModule.getActivityAndSubActivityNameFromDL()").filter { it.startsWith("event activitySubActivityUpdate") }
        assertTrue(update.toString(), update.last().contains(""""activityName":"Driving"""") && update.last().contains(""""subActivityName":"Highway""""))
        assertEquals(listOf("""resolve DriverLincModule.enableMissionPlannerIconInDl: {"isMissionPlannerIconEnabled":true}"""),
            js.call("DriverLincModule.enableMissionPlannerIconInDl(true)"))
        // Enabling the icon inserts one row whose `showMpIcon` flag is true.
        assertEquals(true, dl.inserted("show_mission_planner").single().getAsBoolean("showMpIcon"))
        assertEquals(listOf("callback DriverLincModule.hasCamScanner: [true]"), js.call("DriverLincModule.hasCamScanner()"))
    }

    @Test
    fun subactivitiesGoToDriverLinc() {
        js.call("""SubactivityModule.sendBinaryData(5, "{\"temperature\":4}")""")
        // The subactivity id and the JSON fields are inserted as one row.
        assertEquals(values("SubactivityId" to 5, "Fields" to """{"temperature":4}"""), dl.inserted("sendBinaryData").single())
        js.call("SubactivityModule.changeSubActivity(6)")
        assertEquals(values("SubactivityId" to 6), dl.inserted("subactivity").single())

        val status = "SubactivityModule.getSubActivityChangeStatus"
        // Before any status row exists, the status is -100.
        assertEquals(listOf("""resolve $status: {"subActivityChangeStatus":-100}"""), js.call("$status()"))
        dl.put("subactivity_change", values("_ID" to 1, "status_code" to 2))
        // Once a row exists, its `status_code` is returned.
        assertEquals(listOf("""resolve $status: {"subActivityChangeStatus":2}"""), js.call("$status()"))
        // After the package is installed again with code 7300, the status falls back to -100.
        DriverLinc.installPackage(js.app, DriverLinc.BRIDGE, 7300)
        assertEquals(listOf("""resolve $status: {"subActivityChangeStatus":-100}"""), js.call("$status()"))
    }
}
