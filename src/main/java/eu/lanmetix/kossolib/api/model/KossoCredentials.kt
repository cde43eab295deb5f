/*
 * Holds login credentials mapped to JSON keys by Gson annotations, with equality that ignores
 * isDriver.
 */
package eu.lanmetix.kossolib.api.model

import com.google.gson.annotations.SerializedName

data class KossoCredentials(
    @SerializedName("customer")
    var customer: String? = null,
    @SerializedName("user")
    var user: String? = null,
    @SerializedName("password")
    var password: String? = null,
    @SerializedName("is_driver")
    var isDriver: Boolean? = null
) {
    /**
     * isDriver is not checked, so credentials count as full even when it is null.
     */
    fun hasFullCredentials() = customer != null && user != null && password != null

    // Customer and user compare case-insensitively; isDriver is not part of equality
    override fun equals(other: Any?): Boolean =
        other is KossoCredentials && (customer.equals(other.customer, true) && user.equals(
            other.user,
            true
        ) &&
                password == other.password)

    /**
     * Customer and user are lowercased so that objects equal under the case-insensitive equals
     * hash alike, e.g. "Bob" and "bob"; null fields contribute 0.
     */
    override fun hashCode(): Int {
        var result = customer?.lowercase()?.hashCode() ?: 0
        result = 31 * result + (user?.lowercase()?.hashCode() ?: 0)
        result = 31 * result + (password?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // A non-null password prints as ****, and a null one prints as null.
        return "KossoCredentials(customer=$customer, user=$user, password=${password?.let { "****" }}, isDriver=$isDriver)"
    }
}
