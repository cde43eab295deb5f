/*
 * Stores and reads credentials as a string; setting null clears them.
 */
package eu.lanmetix.kossolib.domain

interface KossoLibRepository {
    fun setKossoCredentials(credentials: String? = null)
    fun getKossoCredentials(): String?
}
