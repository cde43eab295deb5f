package eu.lanmetix.missionplanner.modules.transfollow.model

/**
 * Exact, case-sensitive match only; action is a var, so the result follows any later reassignment.
 */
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
        return action == "com.transfollow.tf.intent.action.SHOW"
    }
}
