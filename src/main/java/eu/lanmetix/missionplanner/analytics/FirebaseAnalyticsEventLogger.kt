/*
 * Logs one Firebase Analytics event per call, recording whether sharing an attachment with a
 * third-party app succeeded and the MIME type of that attachment. The caller supplies the
 * FirebaseAnalytics instance.
 */
package eu.lanmetix.missionplanner.analytics

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseAnalyticsEventLogger(private val firebaseAnalytics: FirebaseAnalytics) {

    companion object {
        const val TAG = "FirebaseAnalyticsEventLogger"

        const val THIRD_PARTY_ATTACHMENT_SHARED_EVENT = "Third_Party_Attachment_Shared"

        const val PARAM_SUCCESSFUL = "successful"
        const val PARAM_MIMETYPE = "mimetype"
    }

    /**
     * The outcome and MIME type go into one Bundle under the companion's parameter keys and are
     * sent under a single event name.
     */
    fun logThirdPartyAttachmentSharingResult(result: Boolean, mimetype: String) {
        val params = Bundle().apply {
            putBoolean(PARAM_SUCCESSFUL, result)
            putString(PARAM_MIMETYPE, mimetype)
        }
        firebaseAnalytics.logEvent(THIRD_PARTY_ATTACHMENT_SHARED_EVENT, params)
    }
}
