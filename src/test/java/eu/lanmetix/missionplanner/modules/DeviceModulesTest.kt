/*
 * Calls the device, logging, back-press, browser, janitor, instance-id and permission modules from
 * JS and checks what they change in the Robolectric environment. Alarm, log and fragment state is
 * read through shadows after each call. The `permissionsScreen` helper runs the permission screen
 * from the intent the module starts and answers each system request one at a time through the
 * activity's result dispatch. This shows the order of requests and how a refusal changes the
 * result.
 */
package eu.lanmetix.missionplanner.modules

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import eu.lanmetix.missionplanner.R
import android.content.Intent
import android.net.Uri
import eu.lanmetix.missionplanner.broadcastreceivers.TimeToCleanReceiver
import eu.lanmetix.missionplanner.host.AppTestRunner
import eu.lanmetix.missionplanner.permissions.PermissionsActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import org.robolectric.shadows.ShadowLog

/** Device, logging, back press, browser, janitor, instance id and permissions, as JS calls them. */
@RunWith(AppTestRunner::class)
class DeviceModulesTest {
    private val js = AppHost()
    private val app = js.app
    /**
     * Uses a getter so each read returns the alarms scheduled at that moment.
     */
    private val alarms get() = shadowOf(app.getSystemService(android.app.AlarmManager::class.java)).scheduledAlarms

    @Test
    fun deviceInformation() {
        // The test device's default screen is not counted as large.
        assertEquals(listOf("""resolve DeviceInformationModule.getScreenInformation: {"isLargeScreen":false}"""),
            js.call("DeviceInformationModule.getScreenInformation()"))
        assertTrue(js.call("DeviceInformationModule.getCameraInformation()").single().startsWith("resolve"))
        // Reported as unavailable in this test environment.
        assertEquals(listOf("""resolve DeviceInformationModule.getGooglePlayServicesInformation: {"areGooglePlayServicesAvailable":false}"""),
            js.call("DeviceInformationModule.getGooglePlayServicesInformation()"))
        // Only checks that the device information includes a `serialNumber` key.
        assertTrue(js.call("DeviceInformationModule.getDeviceInformation()").single().contains("serialNumber"))
    }

    @Test
    fun logsGoToLogcat() {
        js.call("""LogcatModule.w("JS", "careful")""")
        js.call("""LogcatModule.e("JS", "broken")""")
        val logs = ShadowLog.getLogsForTag("JS").map { it.type to it.msg }
        assertTrue(logs.toString(), logs.containsAll(listOf(android.util.Log.WARN to "careful", android.util.Log.ERROR to "broken")))
    }

    @Test
    fun logFilesAndTheCrashMarker() {
        val log = File(app.getExternalFilesDir(null), "logs/logcat.0.txt")
        // Waits up to 5 s for the file logger to create its first file.
        for (i in 0 until 50) if (!log.exists()) Thread.sleep(100)
        js.call("""LogcatModule.i("Route", "driver started route 7")""")
        Thread.sleep(1500) // logcat prints it, the file logger takes it (buffered until the crash)
        // An uncaught exception on another thread triggers the crash handling; `join` makes sure
        // it has finished before the file is read.
        Thread { throw IllegalStateException("boom") }.apply { start(); join() }
        val text = log.readText()
        // The log must begin with the file header and hold both the JS line and the crash marker
        // followed by the exception.
        assertTrue(text, text.startsWith("Starting new file at ") && text.contains(" I/Route: driver started route 7\n")
            && text.contains("===CRASH DETECTECTED===\njava.lang.IllegalStateException: boom"))
    }

    @Test
    fun backPressHidesTheApp() {
        js.call("BackPressModule.hideApplication()")
        assertTrue(shadowOf(js.activity).isTaskMovedToBack)
        val pickers = listOf("RNTimePickerAndroid", "RNDatePickerAndroid").map { tag ->
            androidx.fragment.app.DialogFragment().also { it.show(js.activity.supportFragmentManager, tag) }
        }
        // Runs the queued fragment transactions so both pickers are added before the call and
        // removed before the check.
        js.activity.supportFragmentManager.executePendingTransactions()
        js.call("BackPressModule.hideDateTimePickerFragments()")
        js.activity.supportFragmentManager.executePendingTransactions()
        pickers.forEach { assertFalse(it.isAdded) }
    }

    @Test
    fun openInBrowser() {
        // The scheme is placed in front of the address to build the URL that is opened.
        js.call("""ExternalAppModule.openInBrowser("example.com/help", "https://")""")
        val intent = shadowOf(js.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("https://example.com/help"), intent.data)
    }

    @Test
    fun janitorCleansOldPrintingFiles() {
        js.call("InitializerModule.initJanitor()")
        assertEquals(1, alarms.size)
        // A repeating alarm every 7 days, which is 604800000 ms.
        assertEquals(7 * 24 * 3600 * 1000L, alarms.single().intervalMs)

        val folder = File(TimeToCleanReceiver.FOLDER_PATH).apply { mkdirs() }
        // A file last modified 8 days ago is deleted when the alarm fires, and a fresh file is
        // kept.
        val old = File(folder, "old.pdf").apply { writeText("old"); setLastModified(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L) }
        val recent = File(folder, "recent.pdf").apply { writeText("new") }
        // Fires the alarm's `PendingIntent` directly; idling the main looper then runs the
        // receiver.
        alarms.single().operation!!.send()
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        assertFalse(old.exists())
        assertTrue(recent.exists())

        js.call("InitializerModule.cancelJanitor()")
        // Cancelling removes the alarm.
        assertTrue(alarms.isEmpty())
    }

    @Test
    fun instanceIdIsStoredOnce() {
        val first = js.call("InstanceIdModule.getInstanceId()").single()
        assertTrue(first, first.contains(""""isNew":true"""))
        // Pulls the stored id out of the first answer so the later calls can be checked against
        // it.
        val id = Regex(""""instanceId":"([^"]+)"""").find(first)!!.groupValues[1]
        val second = js.call("InstanceIdModule.getInstanceId()").single()
        assertTrue(second.contains(""""isNew":false""") && second.contains(id))
        // Migration is needed only when the id given differs from the stored one.
        assertEquals(listOf("""resolve InstanceIdModule.shouldMigrate: {"shouldMigrate":false}"""), js.call("""InstanceIdModule.shouldMigrate("$id")"""))
        assertEquals(listOf("""resolve InstanceIdModule.shouldMigrate: {"shouldMigrate":true}"""), js.call("""InstanceIdModule.shouldMigrate("old-id")"""))
    }

    @Test
    fun permissions() {
        assertEquals(listOf("""resolve PermissionsModule.getLocationPermission: {"isPermissionGranted":false}"""),
            js.call("PermissionsModule.getLocationPermission()"))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertEquals(listOf("""resolve PermissionsModule.getLocationPermission: {"isPermissionGranted":true}"""),
            js.call("PermissionsModule.getLocationPermission()"))

        // The module opens the permissions screen for a result.
        js.call("PermissionsModule.requestPermissions()")
        val request = shadowOf(js.activity).nextStartedActivityForResult
        assertEquals(PermissionsActivity::class.java.name, request.intent.component!!.className)
    }

    /** The permissions screen as MainActivity's launcher starts it; answers each request it makes. */
    private fun permissionsScreen(refused: String?): Pair<PermissionsActivity, List<String>> {
        js.call("PermissionsModule.requestPermissions()")
        val request = shadowOf(js.activity).nextStartedActivityForResult
        // Starts the screen from the module's intent, as the launcher would.
        val screen = Robolectric.buildActivity(PermissionsActivity::class.java, request.intent).setup().get()
        val list = screen.findViewById<LinearLayout>(R.id.permissionList)!!
        // Keeps only the `TextView` rows; `drop(1)` skips the first one.
        val texts = (0 until list.childCount).mapNotNull { (list.getChildAt(it) as? TextView)?.text?.toString() }
        assertEquals(listOf("REQUIRED", "Storage: To keep documents and attachments on the device, allow access to all files.",
            "Phone: To identify the device.", "RECOMMENDED", "Location: To report where missions take place."), texts.drop(1))
        // The next button starts the first request.
        screen.findViewById<View>(R.id.next)!!.performClick()
        val asked = mutableListOf<String>()
        var previous: Any? = null
        while (!screen.isFinishing) {
            val permissionRequest = shadowOf(screen).lastRequestedPermission
            // The loop ends when no request was made, or when the last request is the same object
            // as before, meaning the screen asked nothing new.
            if (permissionRequest == null || permissionRequest === previous) break
            previous = permissionRequest
            // Each request holds exactly one permission.
            val permission = permissionRequest.requestedPermissions.single()
            asked.add("${permissionRequest.requestCode} $permission")
            // A refused permission is left ungranted and reported as denied.
            if (permission != refused) shadowOf(app).grantPermissions(permission)
            // the result as Android delivers it
            val result = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(permission))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                    intArrayOf(if (permission != refused) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))
            // Results are delivered through the activity's own dispatch method, so the screen
            // handles them as if the platform had sent them.
            ReflectionHelpers.callInstanceMethod<Unit>(screen, "dispatchRequestPermissionsResult",
                ClassParameter.from(Int::class.javaPrimitiveType, permissionRequest.requestCode), ClassParameter.from(Intent::class.java, result))
        }
        return screen to asked
    }

    @Test
    fun interruptedPermissionRequestCanBeMadeAgain() {
        js.call("PermissionsModule.requestPermissions()")
        val request = shadowOf(js.activity).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(PermissionsActivity::class.java, request.intent).setup().get()
        val next = screen.findViewById<View>(R.id.next)!!
        next.performClick()
        // An empty result, as when a request is interrupted, must enable the next button again.
        screen.onRequestPermissionsResult(shadowOf(screen).lastRequestedPermission.requestCode, arrayOf(), intArrayOf())
        assertTrue(next.isEnabled)
    }

    @Test
    fun permissionsScreenAsksOneAtATime() {
        val (screen, asked) = permissionsScreen(refused = null)
        // Required permissions use request code 100 and the recommended one uses 200, and each is
        // asked on its own.
        assertEquals(listOf("100 android.permission.WRITE_EXTERNAL_STORAGE", "100 android.permission.READ_EXTERNAL_STORAGE",
            "100 android.permission.READ_PHONE_STATE", "200 android.permission.ACCESS_FINE_LOCATION"), asked)
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun permissionsScreenWithARequiredOneRefused() {
        val (screen, asked) = permissionsScreen(refused = Manifest.permission.READ_PHONE_STATE)
        // All four are still asked even after the phone permission is refused.
        assertEquals(4, asked.size)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Confirming the dialog closes the screen with a cancelled result.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
    }

    @Test
    fun refusedPermissionsEndTheApp() {
        // A cancelled result from the permissions flow is recorded before the main activity
        // resumes.
        eu.lanmetix.missionplanner.permissions.PermissionsValidator.handleResult(
            androidx.activity.result.ActivityResult(android.app.Activity.RESULT_CANCELED, null))
        // On the next resume the main activity finishes.
        js.controller.pause().resume()
        assertTrue(js.activity.isFinishing)
    }
}
