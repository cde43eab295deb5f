/*
 * Turns integer result codes returned by an external activity into reactions in the React Native
 * layer. callTRansfollow stores the React context and launches the activity through MainActivity.
 * handleResult later maps each returned code to a login, signing or logout outcome. It reaches
 * TransfollowModule through getNativeModule to show toasts, report login or signing success and
 * request a logout. Because reactContext is lateinit, callTRansfollow must have run before
 * handleResult, or reading it throws UninitializedPropertyAccessException. Every signing and
 * document outcome ends with a logout request; login and logout codes do not.
 */
package eu.lanmetix.missionplanner.modules.transfollow

import android.app.Activity
import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import eu.lanmetix.missionplanner.MainActivity
import eu.lanmetix.missionplanner.R
import eu.lanmetix.missionplanner.modules.TransfollowModule
import eu.lanmetix.missionplanner.modules.transfollow.model.TransfollowParams

object TransfollowContract {
    const val TAG = "TFContract"

    /**
     * Codes are grouped by thousands: 1xxx login, 2xxx showing a freight document, 3xxx signing,
     * 4xxx logout. handleResult matches them by exact value, so they must equal the codes the
     * launched activity returns.
     */
    private const val ACT_LOGIN_SUCCESS = 1001

    /**
     * The login call was performed without the required username parameter
     */
    private const val ACT_LOGIN_USERNAME_PARAMETER_NOT_PROVIDED = 1003

    /**
     * The login call was performed without the required password parameter
     */
    private const val ACT_LOGIN_PASSWORD_PARAMETER_NOT_PROVIDED = 1004

    /**
     * The user is not logged in or the session has expired
     */
    private const val ACT_LOGIN_INVALID_CREDENTIALS = 1002

    /**
     * The freight document was found (but user pressed back)
     */
    private const val ACT_SHOW_FREIGHT_DOCUMENT_FOUND = 2001


    /**
     * The freight document was not found (or the user does not have access to it)
     */
    private const val ACT_SHOW_FREIGHT_DOCUMENT_NOT_FOUND = 2002

    /**
     * Signing outcomes: only 3005 and 3008 count as success, and every other 3xxx code shows an
     * error toast.
     */
    private const val ACT_SHOW_USER_CANCELLED_SIGNING = 3001
    private const val ACT_SHOW_CANNOT_SIGN_DRAFT_OR_CANCELED = 3002
    private const val ACT_SHOW_CANNOT_SIGN_DELIVERED = 3003
    private const val ACT_SHOW_RESERVED = 3004
    private const val ACT_SHOW_DID_APPROVE = 3005
    private const val ACT_SHOW_DID_NOT_APPROVE = 3006
    private const val ACT_SHOW_NO_SUBMIT_APPROVAL_FOR_OTHER_PARTY_PERMISSION = 3007
    private const val ACT_SHOW_DID_APPROVE_VIA_SIGN_ON_GLASS = 3008
    private const val ACT_SHOW_UNKNOWN_TRANSFER_TYPE = 3009
    private const val ACT_SHOW_TRANSFER_TYPE_NOT_ALLOWED = 3010
    private const val ACT_SHOW_UNKNOWN_APPROVAL_TYPE = 3011

    /**
     * Both logout codes are only logged, with no toast and no call into TransfollowModule.
     */
    private const val ACT_LOGOUT_SUCCESS = 4001
    private const val ACT_LOGOUT_FAILED_QUEUE_NOT_EMPTY = 4002

    /**
     * Set by callTRansfollow and read by every handler below; because this is a singleton object,
     * the last stored context is shared by all later results.
     */
    lateinit var reactContext: ReactContext

    /**
     * Dispatches one result code. Example: 3003 logs a warning, shows the cannot_sign_delivered
     * string as a toast, then asks TransfollowModule to log out. 3005 marks signing as successful
     * and then logs out. Codes outside the list, such as 0 or -1 from a plain cancelled or OK
     * result, are only logged.
     */
    fun handleResult(resultCode: Int) {
        when (resultCode) {
            ACT_LOGIN_SUCCESS -> {
                Log.w(TAG, "ACTION_LOGIN: ACT_LOGIN_SUCCESS Succesfully logged in")
                manageLoginSuccess()
            }

            ACT_LOGIN_INVALID_CREDENTIALS -> {
                Log.w(
                    TAG,
                    "ACTION_LOGIN: INVALID_CREDENTIALS The user is not logged in or the session has expired"
                )
                manageLoginError()
            }

            ACT_LOGIN_USERNAME_PARAMETER_NOT_PROVIDED -> {
                Log.w(
                    TAG,
                    "ACTION_LOGIN: USERNAME_PARAMETER_NOT_PROVIDED The login call was performed without the required username parameter"
                )
                manageLoginError()
            }

            ACT_LOGIN_PASSWORD_PARAMETER_NOT_PROVIDED -> {
                Log.w(
                    TAG,
                    "ACTION_LOGIN: PASSWORD_PARAMETER_NOT_PROVIDED The login call was performed without the required password parameter"
                )
                manageLoginError()
            }

            // A document that was found but left with back counts as a signing failure with the
            // generic message, and it still triggers a logout.
            ACT_SHOW_FREIGHT_DOCUMENT_FOUND -> {
                Log.w(
                    TAG,
                    "ACTION_SHOW: FREIGHT_DOCUMENT_FOUND The freight document was found (but user pressed back)"
                )
                manageSignError(null)
            }

            ACT_SHOW_FREIGHT_DOCUMENT_NOT_FOUND -> {
                Log.w(
                    TAG,
                    "ACTION_SHOW: FREIGHT_DOCUMENT_NOT_FOUND The freight document was not found (or the user does not have access to it)"
                )
                manageSignError(reactContext.getString(R.string.android_transfollow_cmr_not_found))
            }

            // Both logout codes share one branch, and logTheLogout tells them apart only for the
            // log message.
            ACT_LOGOUT_SUCCESS, ACT_LOGOUT_FAILED_QUEUE_NOT_EMPTY -> {
                logTheLogout(resultCode)
            }

            ACT_SHOW_USER_CANCELLED_SIGNING -> {
                Log.w(
                    TAG,
                    "ACTION_SHOW: USER_CANCELLED_SIGNING The user has cancelled the signing process"
                )
                manageSignError(null)
            }

            ACT_SHOW_CANNOT_SIGN_DRAFT_OR_CANCELED -> {
                Log.w(
                    TAG,
                    "ACTION_SHOW: CANNOT_SIGN_DRAFT_OR_CANCELED The freight document cannot be signed, because it has status 'draft' or 'cancelled'"
                )
                manageSignError(reactContext.getString(R.string.android_transfollow_error_cannot_sign_draft_or_cancelled))
            }

            ACT_SHOW_CANNOT_SIGN_DELIVERED -> {
                Log.w(
                    TAG,
                    "ACTION_SHOW: CANNOT_SIGN_DELIVERED The freight document cannot be signed, because it has the status 'delivered'"
                )
                manageSignError(reactContext.getString(R.string.android_transfollow_error_cannot_sign_delivered))
            }

            ACT_SHOW_RESERVED -> {
                Log.w(TAG, "ACTION_SHOW: RESERVED")
                manageSignError(null)
            }

            ACT_SHOW_DID_APPROVE -> {
                Log.w(
                    TAG,
                    "ACTION_SHOW: DID_APPROVE The user has successfully signed the freight document"
                )
                manageSignSuccess()
            }

            ACT_SHOW_DID_NOT_APPROVE -> {
                Log.w(
                    TAG,
                    "ACTION_SHOW: DID_NOT_APPROVE The user has not signed the freight document"
                )
                manageSignError(null)
            }

            ACT_SHOW_NO_SUBMIT_APPROVAL_FOR_OTHER_PARTY_PERMISSION -> {
                Log.w(
                    TAG,
                    "ACTION_SHOW: NO_SUBMIT_APPROVAL_FOR_OTHER_PARTY_PERMISSION The user does not have permission to sign the freight document on behalf of another party"
                )
                manageSignError(null)
            }

            ACT_SHOW_DID_APPROVE_VIA_SIGN_ON_GLASS -> {
                Log.i(
                    TAG,
                    "ACTION_SHOW: DID_APPROVE_VIA_SIGN_ON_GLASS The user has signed the freight document using sign on glass"
                )
                manageSignSuccess()
            }

            ACT_SHOW_UNKNOWN_TRANSFER_TYPE -> {
                Log.w(
                    TAG,
                    "ACTION_SHOW: UNKNOWN_TRANSFER_TYPE The transfer type provided is not one of the required values"
                )
                manageSignError(null)

            }

            ACT_SHOW_TRANSFER_TYPE_NOT_ALLOWED -> {
                Log.w(
                    TAG,
                    "ACTION_SHOW: TRANSFER_TYPE_NOT_ALLOWED The transfer type provided is not allowed at this point e.g. picking up at COLLECTION if this transfer type already happened"
                )
                manageSignError(null)
            }

            ACT_SHOW_UNKNOWN_APPROVAL_TYPE -> {
                Log.w(
                    TAG,
                    "ACTION_SHOW: UNKNOWN_APPROVAL_TYPE The approval type provided is not one of the required values"
                )
                manageSignError(null)
            }

            else -> {
                // No toast and no logout request are made for unmatched codes.
                Log.w(TAG, "ACTION_SHOW: Unknown response code: $resultCode")
            }
        }
    }

    private fun logTheLogout(resultCode: Int) {
        if (resultCode == ACT_LOGOUT_SUCCESS) {
            Log.w(TAG, "ACTION_LOGOUT: ACT_LOGOUT_SUCCESS The user was successfully logged out")
        } else {
            Log.w(
                TAG,
                "ACTION_LOGOUT: FAILED_QUEUE_NOT_EMPTY The user cannot log out as there are unprocessed freight document changes"
            )
        }
    }

    /**
     * If currentActivity is null or not a MainActivity, nothing is launched. reactContext is still
     * replaced, so a later handleResult uses this context.
     */
    fun callTRansfollow(
        currentActivity: Activity?,
        context: ReactApplicationContext,
        params: TransfollowParams
    ) {
        reactContext = context
        (currentActivity as? MainActivity)?.transfollowCommunications?.launch(params)
    }

    /**
     * Login failures show a toast only, with no logout request afterwards.
     */
    private fun manageLoginError() {
        showToastError(reactContext.getString(R.string.android_transfollow_login_error))
    }

    private fun manageLoginSuccess() {
        // getNativeModule may return null, and the ?. call then skips the notification without
        // error; the same holds for the helpers below.
        reactContext.getNativeModule(TransfollowModule::class.java)
            ?.onLoginSuccess()
    }

    private fun showToastError(error: String) {
        reactContext.getNativeModule(TransfollowModule::class.java)
            ?.showToast(error)
    }

    /**
     * Success is reported before the logout request, so TransfollowModule sees the signed state
     * first.
     */
    private fun manageSignSuccess() {
        reactContext.getNativeModule(TransfollowModule::class.java)
            ?.setSignedSuccess()

        logoutTransfollow()
    }

    /**
     * A null or empty error falls back to android_transfollow_error_generic. For example, code
     * 3001 passes null and shows the generic text.
     */
    private fun manageSignError(error: String?) {
        showToastError(
            if (error.isNullOrEmpty()) {
                reactContext.getString(R.string.android_transfollow_error_generic)
            } else {
                error
            }
        )
        // Runs after the toast on every failure path, including user cancellation and unknown
        // transfer or approval types.
        logoutTransfollow()
    }

    private fun logoutTransfollow() {
        reactContext.getNativeModule(TransfollowModule::class.java)
            ?.doLogout()
    }
}
