/*
 * Receives forced-logout broadcasts, logs their action and caller id, and calls the static
 * DefaultKossoLibClient.onForceLogout when another app sent them.
 */
package eu.lanmetix.kossolib.domain.broadcast

import android.content.Context
import android.content.Intent
import dagger.hilt.android.AndroidEntryPoint
import eu.lanmetix.kossolib.domain.constants.Constants
import eu.lanmetix.kossolib.presentation.DefaultKossoLibClient
import timber.log.Timber

@AndroidEntryPoint
class ForcedLogoutBroadcastReceiver : Hilt_ForcedLogoutBroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Hilt's base class injects dependencies in onReceive, so this call must stay first.
        super.onReceive(context, intent)
        val action = "Action: ${intent.action}\n"
        val extra = "Caller id: ${intent.getStringExtra(Constants.PARAM_FORCED_LOGOUT_APP)}\n"
        Timber.d("""ForceLogout broadcast received:""".trimIndent() + "\n$action$extra")

        // Only react to logouts triggered by another app
        val callerId = intent.getStringExtra(Constants.PARAM_FORCED_LOGOUT_APP)
        // A missing caller id is also ignored.
        if (callerId != null && context.packageName != callerId) {
            DefaultKossoLibClient.onForceLogout()
        }
    }
}
