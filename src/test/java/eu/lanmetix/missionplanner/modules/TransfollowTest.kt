/*
 * Tests TransfollowModule, which talks to the Transfollow app through activities started for a
 * result and reacts to the result codes it gets back. request() reads the next such request and
 * reduces it to "action document". answer() feeds a result code back and lets the module's
 * reaction run. A session goes login, show the document, then logout. When the app is missing, a
 * dialog offers the store, and failures are shown as toasts.
 */
package eu.lanmetix.missionplanner.modules

import android.content.Intent
import android.net.Uri
import eu.lanmetix.missionplanner.host.AppTestRunner
import eu.lanmetix.missionplanner.host.DriverLinc
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Transfollow, another app reached by intents: login, signing and logout, as its results say. */
@RunWith(AppTestRunner::class)
class TransfollowTest {
    private val js = AppHost()

    /** The next request to Transfollow, as "action document". */
    private fun request(): Pair<Intent, String> {
        // Requests are started for a result from the activity, so they are read from the
        // activity's shadow.
        val request = shadowOf(js.activity).nextStartedActivityForResult.intent
        assertEquals("com.transfollow.tf.routing.RoutingActivity", request.component!!.className)
        assertEquals("driver", request.getStringExtra("com.transfollow.tf.intent.extras.USERNAME"))
        // Keeps the action's last dot segment plus the document id, for example "SHOW CMR-1". A
        // request without a document gives "LOGIN null".
        return request to "${request.action!!.substringAfterLast('.')} ${request.getStringExtra("com.transfollow.tf.intent.extras.FREIGHT_DOCUMENT_ID")}"
    }

    /** Transfollow answers request with code. */
    private fun answer(request: Intent, code: Int) {
        // Only the code is sent back, with no result data.
        shadowOf(js.activity).receiveResult(request, code, null)
        ShadowLooper.idleMainLooper()
        // The looper and the host both run, so the module's reaction, such as the next request,
        // toast or event, is there before the test checks it.
        js.host.settle(300)
    }

    @Test
    fun notInstalledOffersTheStore() {
        js.call("""TransfollowModule.onClickTransfollowButton("driver", "secret", "CMR-1")""")
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        // With no Transfollow package installed, the button only shows this dialog.
        assertEquals("The Transfollow app is not installed.", shadowOf(dialog).message)
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // The dialog's positive button opens Transfollow's store page.
        assertEquals(Uri.parse("market://details?id=com.transfollow.tf"), shadowOf(js.activity).nextStartedActivity.data)
    }

    @Test
    fun loginSignAndLogout() {
        // The partner package is installed, and the request below is expected to target it.
        DriverLinc.installPackage(js.app, "com.transfollow.tf.partner", 1)
        js.call("""TransfollowModule.onClickTransfollowButton("driver", "secret", "CMR-1")""")
        var (intent, call) = request()
        assertEquals("LOGIN null", call)
        assertEquals("com.transfollow.tf.partner", intent.component!!.packageName)
        // Code 1001 is answered as a successful login, so the next request shows document CMR-1.
        answer(intent, 1001)
        request().let { intent = it.first; call = it.second }
        assertEquals("SHOW CMR-1", call)
        // Code 3005 gives the signed event with true, after which a logout is requested.
        answer(intent, 3005)
        assertEquals(listOf("event eventSignedSuccess: true"), js.output().filter { it.startsWith("event") })
        request().let { intent = it.first; call = it.second }
        assertEquals("LOGOUT null", call)
        answer(intent, 4001)
    }

    @Test
    fun errorsAreToldAndEndWithALogout() {
        // Here the main com.transfollow.tf package is installed instead of the partner one.
        DriverLinc.installPackage(js.app, "com.transfollow.tf", 1)
        js.call("""TransfollowModule.onClickTransfollowButton("driver", "secret", "CMR-2")""")
        // Code 1002 on login gives the failure toast.
        answer(request().first, 1002)
        assertEquals("Logging in to Transfollow failed.", ShadowToast.getTextOfLatestToast())
        js.call("""TransfollowModule.onClickTransfollowButton("driver", "secret", "CMR-2")""")
        answer(request().first, 1001)
        // After a successful login, code 2002 on showing the document gives the not-found toast
        // and then a logout request.
        answer(request().first, 2002)
        assertEquals("The consignment note was not found.", ShadowToast.getTextOfLatestToast())
        assertEquals("LOGOUT null", request().second)
    }
}
