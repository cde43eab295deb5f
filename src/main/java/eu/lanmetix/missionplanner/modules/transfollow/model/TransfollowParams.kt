/*
 * Holds the parameters for a Transfollow request; only action can be changed after construction,
 * and isSigningIntent compares it against TransfollowModule.ACTION_SIGN.
 */
package eu.lanmetix.missionplanner.modules.transfollow.model

import eu.lanmetix.missionplanner.modules.TransfollowModule

data class TransfollowParams(
    val user: String,
    val password: String,
    val cmrId: String,
    var action: String,
    val packageName: String,
    val className: String,
    val showSignButton: Boolean
) {
    fun isSigningIntent(): Boolean {
        return action == TransfollowModule.ACTION_SIGN
    }
}
