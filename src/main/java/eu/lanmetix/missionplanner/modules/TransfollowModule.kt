/*
 * Bridges React Native calls to an external app found by package name, preferring the production
 * package over the partner one. A button press builds TransfollowParams with the login action and
 * hands them to TransfollowContract. If neither package is present, it shows a dialog that offers
 * to open the store listing. The stored transfollowParams are shared by the later steps:
 * onLoginSuccess switches the action to sign and doLogout switches it to logout, and both resend
 * the same object. They do nothing until a button press has stored params. setSignedSuccess
 * reports a completed signature to JavaScript.
 */
package eu.lanmetix.missionplanner.modules

import android.app.AlertDialog
import android.content.DialogInterface
import android.util.Log
import android.widget.Toast
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.modules.core.DeviceEventManagerModule
import eu.lanmetix.missionplanner.R
import eu.lanmetix.missionplanner.modules.transfollow.TransfollowContract
import eu.lanmetix.missionplanner.modules.transfollow.model.TransfollowParams
import eu.lanmetix.missionplanner.utils.PackageManagerUtils

@ReactModule(name = TransfollowModule.TAG)
class TransfollowModule(val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {
  var transfollowParams: TransfollowParams? = null

  @ReactMethod
  fun onClickTransfollowButton(user: String, password: String, transfollowId: String) {
    // Each read of isTransfollowInstalled and transfollowPackageName queries the package manager
    // again. The package name is therefore looked up twice here.
    if (isTransfollowInstalled) {
      val transfollowPackageName = transfollowPackageName!!
      val transfollowAction = ACTION_LOGIN
      val transfollowActivityName = TRANSFOLLOW_ROUTING_ACTIVITY_NAME
      // Replaces any params from an earlier press, so later sign or logout calls use these
      // credentials.
      transfollowParams = TransfollowParams(
        user,
        password,
        transfollowId,
        transfollowAction,
        transfollowPackageName,
        transfollowActivityName,
        true
      )
      loginTransfollow()
    } else {
      Log.w(TAG, "TF NOT installed")
      showDialogNotFound()
    }
  }

  /**
   * Computed on every access, with no caching.
   */
  private val isTransfollowInstalled: Boolean
    get() = transfollowPackageName != null

  /**
   * Returns the correct transfollow package name
   *
   * @return Transfollow package name if installed, null if neither of the two are installed
   */
  private val transfollowPackageName: String?
    get() = if (PackageManagerUtils.isAppInstalled(reactContext, TRANSFOLLOW_PRODUCTION_PACKAGE_NAME)) {
      // TF production
      TRANSFOLLOW_PRODUCTION_PACKAGE_NAME
    } else {
      // check if TF partner is installed
      if (PackageManagerUtils.isAppInstalled(reactContext, TRANSFOLLOW_PARTNER_PACKAGE_NAME)) {
        TRANSFOLLOW_PARTNER_PACKAGE_NAME
      } else {
        null
      }
    }

  private fun loginTransfollow() {
    // A local copy lets Kotlin smart-cast the mutable property to non-null.
    val transfollowParams = transfollowParams
    if (transfollowParams != null) {
      // The action is reset to login because sign and logout mutate this same object.
      transfollowParams.action = ACTION_LOGIN
      TransfollowContract.callTRansfollow(currentActivity, reactContext, transfollowParams)
    }
  }

  private fun signDocumentTransfollow() {
    // Mutates the stored params in place. If no button press has stored params, both lines do
    // nothing.
    transfollowParams?.action = ACTION_SIGN
    transfollowParams?.let {
      TransfollowContract.callTRansfollow(currentActivity, reactContext, it)
    }
  }

  private fun showDialogNotFound() {
    // The negative button only dismisses the dialog. The positive button opens the store listing.
    AlertDialog.Builder(currentActivity)
      .setMessage(currentActivity?.resources?.getString(R.string.android_transfollow_app_is_not_installed))
      .setNegativeButton(currentActivity?.resources?.getString(R.string.android_ok)) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
      .setPositiveButton(currentActivity?.resources?.getString(R.string.android_install_now)) { _: DialogInterface?, _: Int -> goToPlayStore() }.create().show()
  }

  private fun goToPlayStore() {
    // Always passes the production package name with the store URL prefix, even when the partner
    // package is the one that would be missing.
    ExternalAppModule(reactContext)
      .openInBrowser(TRANSFOLLOW_PRODUCTION_PACKAGE_NAME, PLAYSTORE_URL)
  }

  /**
   * Continues the flow after login by resending the stored params with the sign action.
   */
  fun onLoginSuccess() {
    signDocumentTransfollow()
  }

  /**
   * Like signing, this reuses the stored params with only the action changed, and it does nothing
   * before any login.
   */
  fun doLogout() {
    transfollowParams?.action = ACTION_LOGOUT
    transfollowParams?.let {
      TransfollowContract.callTRansfollow(currentActivity, reactContext, it)
    }
  }

  fun showToast(error: String) {
    Toast.makeText(reactContext, error, Toast.LENGTH_LONG).show()
  }

  /**
   * Emits true under EVENT_SIGNED_TRANSFOLLOW_SUCCESS to JavaScript listeners.
   */
  fun setSignedSuccess() {
    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
      .emit(EVENT_SIGNED_TRANSFOLLOW_SUCCESS, true)
  }

  override fun getName(): String {
    return TAG
  }

  companion object {
    /**
     * The prefix ends in "id=" and expects a package name to follow it.
     */
    const val PLAYSTORE_URL = "market://details?id="
    const val TRANSFOLLOW_PRODUCTION_PACKAGE_NAME = "com.transfollow.tf"
    const val TRANSFOLLOW_PARTNER_PACKAGE_NAME = "com.transfollow.tf.partner"
    const val TRANSFOLLOW_ROUTING_ACTIVITY_NAME = "com.transfollow.tf.routing.RoutingActivity"
    const val ACTION_LOGIN = "com.transfollow.tf.intent.action.LOGIN"
    const val ACTION_LOGOUT = "com.transfollow.tf.intent.action.LOGOUT"
    const val ACTION_SIGN = "com.transfollow.tf.intent.action.SHOW"
    const val TAG = "TransfollowModule"
    const val EVENT_SIGNED_TRANSFOLLOW_SUCCESS = "eventSignedSuccess"
  }
}
