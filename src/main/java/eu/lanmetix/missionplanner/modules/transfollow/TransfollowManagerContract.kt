/*
 * Builds the explicit Intent that starts an external activity with credential extras, adding
 * freight-document extras only for signing, and hands back the activity's raw result code. As an
 * ActivityResultContract from TransfollowParams to Int, a launcher registered with it receives
 * that Int unchanged.
 */
package eu.lanmetix.missionplanner.modules.transfollow

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.activity.result.contract.ActivityResultContract
import eu.lanmetix.missionplanner.modules.transfollow.model.TransfollowParams

class TransfollowManagerContract : ActivityResultContract<TransfollowParams, Int>() {

    companion object {
        private const val TAG = "TFManagerContract"

        private const val EXTRA_USERNAME = "com.transfollow.tf.intent.extras.USERNAME"
        private const val EXTRA_PASSWORD = "com.transfollow.tf.intent.extras.PASSWORD"
        private const val EXTRA_FREIGHT_DOCUMENT_ID =
            "com.transfollow.tf.intent.extras.FREIGHT_DOCUMENT_ID"
        private const val EXTRA_SHOW_SIGN_BUTTON = "com.transfollow.tf.intent.extras.SHOW_SIGN_BUTTON"
    }

    override fun createIntent(context: Context, input: TransfollowParams): Intent {
        return Intent().apply {
            // Package and class come from the params, so the target component is fixed and not
            // resolved by the system.
            this.setClassName(input.packageName, input.className)
            this.putExtra(EXTRA_USERNAME, input.user)
            this.putExtra(EXTRA_PASSWORD, input.password)

            // The document id and the sign-button flag are sent only when isSigningIntent() is
            // true; otherwise only the credentials and the action go out.
            if(input.isSigningIntent()) {
                this.putExtra(EXTRA_FREIGHT_DOCUMENT_ID, input.cmrId)
                this.putExtra(EXTRA_SHOW_SIGN_BUTTON, input.showSignButton)
            }

            this.action = input.action
        }
    }

    /**
     * Returns the code unchanged and ignores any data in the result intent; a cancelled launch
     * yields 0 (RESULT_CANCELED).
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Int {
        Log.w(TAG, "Received code $resultCode with intent $intent")
        return resultCode
    }
}
