/*
 * Bundles the customer, login, download service and driver flag that FileSystemClient.init
 * receives.
 */
package eu.lanmetix.filesystemlibrary.api

data class FileSystemCredentials(
    val customer: String,
    val username: String,
    val password: String,
    val downloadServiceId: FileSystemService,
    val isDriver: Boolean,
) {
    // The password is left out on purpose
    override fun toString(): String {
        // The password is still used by the generated equals and hashCode.
        return "FileSystemCredentials{customer=" + customer + ", username=" + username + ", downloadServiceId=" +
            downloadServiceId + ", isDriver=" + isDriver + "}"
    }
}
