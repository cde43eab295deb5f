package eu.lanmetix.missionplanner.modules

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import com.tomtom.navapp.NavAppClient
import eu.lanmetix.missionplanner.host.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

/** NavigationModule: the navigation apps' chooser, and TomTom's NavApp on a TomTom Bridge. */
@RunWith(AppTestRunner::class)
class NavigationTest {
    private val js = AppHost()

    @Test
    fun navigationAppsAreOffered() {
        // a maps app with two activities that navigate, one of them also showing geo: locations
        install("com.example.maps", "geo", "google.navigation")
        install("com.example.maps", "google.navigation", activity = "Drive")
        // The arguments are latitude, longitude and the chooser's title, all as strings.
        js.call("""NavigationModule.navigateTo("52.1", "4.3", "Navigate with")""")
        // The chooser is started from the activity, so it is read from the activity's shadow, not
        // the application's.
        val chooser = shadowOf(js.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val target = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(target.dataString, target.dataString!!.startsWith("google.navigation:q=52.1"))
    }

    @Test
    fun tomTomBridgePlansTheTripInNavApp() {
        ShadowBuild.setBrand("TomTom")
        ShadowBuild.setModel("TomTom Bridge")
        // plannedTrips is shared, so it is cleared first so that single() sees only this call's
        // trip.
        NavAppClient.plannedTrips().clear()
        assertEquals(listOf("callback NavigationModule.navigateTo: [\"com.tomtom.navapp\"]"),
            js.call("""NavigationModule.navigateTo("52.1", "4.3", "Navigate with")"""))
        val trip = NavAppClient.plannedTrips().single()
        assertEquals(52.1, trip.latitude, 1e-9)
        assertEquals(4.3, trip.longitude, 1e-9)
        // After planning the trip, the module starts a home-category intent.
        assertEquals(Intent.CATEGORY_HOME, shadowOf(js.app).nextStartedActivity.categories.single())
    }

    /** A navigation app installed, handling VIEW intents of these schemes. */
    private fun install(packageName: String, vararg schemes: String, activity: String = "Main") {
        // The activity's class name is the package name plus the given name, for example
        // com.example.maps.Drive. This local hides the parameter with the same name.
        val activity = ComponentName(packageName, "$packageName.$activity")
        shadowOf(js.app.packageManager).addActivityIfNotPresent(activity)
        // The filter accepts VIEW intents in the default category for each scheme given, which is
        // the kind of intent the module builds.
        shadowOf(js.app.packageManager).addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            schemes.forEach { addDataScheme(it) }
        })
    }

    @Test
    @Suppress("DEPRECATION")
    fun locationsAreShownWithoutCoPilotAsAGeoApp() {
        // CoPilot is installed with both the geo and the copilot schemes, so it would appear in
        // the chooser for a geo: intent if it were not excluded.
        install("com.alk.copilot", "geo", "copilot")
        js.call("""NavigationModule.showLocation("52.1", "4.3", "Depot", "Show with")""")
        val chooser = shadowOf(js.activity).nextStartedActivity
        // Coordinates are written with six decimals, and the label is added in parentheses after
        // q=.
        assertEquals("geo:52.100000,4.300000?q=52.100000,4.300000(Depot)", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.dataString)
        assertEquals(listOf(ComponentName("com.alk.copilot", "com.alk.copilot.Main")),
            chooser.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS)!!.toList())
        val coPilot = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.single() as Intent
        assertTrue(coPilot.dataString, coPilot.dataString!!.startsWith("copilot://mydestination?type=LOCATION&action=VIEW&lat=52.100000"))

        // the user picks an app in the chooser: Android 15 tells the app which
        val chosen = chooser.getParcelableExtra<IntentSender>(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER)!!
        val picked = Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName("com.waze", "com.waze.Main"))
        // The host is settled before the pick is sent.
        js.host.settle(0)
        // The picked component travels in EXTRA_CHOSEN_COMPONENT, and the test sends it as the
        // chooser would.
        chosen.sendIntent(js.app, 0, picked, null, null)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        js.host.settle(300)
        // The callback reports the package of the chosen component, so Waze's pick comes back as
        // "com.waze".
        assertTrue(js.output().toString(), js.output().contains("""callback NavigationModule.showLocation: ["com.waze"]"""))
    }
}
