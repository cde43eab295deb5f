package eu.lanmetix.missionplanner.modules

import android.content.Intent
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
        js.call("""NavigationModule.navigateTo("52.1", "4.3", "Navigate with")""")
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
        NavAppClient.plannedTrips().clear()
        assertEquals(listOf("callback NavigationModule.navigateTo: [\"com.tomtom.navapp\"]"),
            js.call("""NavigationModule.navigateTo("52.1", "4.3", "Navigate with")"""))
        val trip = NavAppClient.plannedTrips().single()
        assertEquals(52.1, trip.latitude, 1e-9)
        assertEquals(4.3, trip.longitude, 1e-9)
        assertEquals(Intent.CATEGORY_HOME, shadowOf(js.app).nextStartedActivity.categories.single())
    }
}
