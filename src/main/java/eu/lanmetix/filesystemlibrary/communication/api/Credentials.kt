package eu.lanmetix.filesystemlibrary.communication.api

/**
 *
 * Credentials contain user's customerID, username, password and serviceID.
 *
 * @property customer CustomerID
 * @property username
 * @property password
 * @property downloadServiceId
 * @property isDriver
 */
data class Credentials(
    val customer: String,
    val username: String,
    val password: String,
    val downloadServiceId: String,
    val isDriver: Boolean
) {
    /**
     * Leaves out password, so printing or logging a Credentials never shows it. Keep it out when
     * adding fields.
     */
    override fun toString() =
        "Credentials{customer=$customer,username=$username,downloadServiceId=$downloadServiceId, isDriver=$isDriver}"
}
