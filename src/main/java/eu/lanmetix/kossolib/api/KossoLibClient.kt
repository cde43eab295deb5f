/*
 * Contract for a client that initialises with a callback, reports availability and other apps'
 * login state, reads and saves credentials, and logs out.
 */
package eu.lanmetix.kossolib.api

import eu.lanmetix.coreapp.core.usecase.Outcome
import eu.lanmetix.kossolib.api.model.KossoCredentials

interface KossoLibClient {
    fun init(callback: () -> Unit)
    fun isKossoAvailable(): Outcome<Boolean>
    fun getCredentials(): Outcome<KossoCredentials?>
    fun saveCredentials(kossoCredentials: KossoCredentials, manualLogin: Boolean)
    fun areOtherAppsLoggedIn(): Outcome<Boolean>
    fun logout(forceLogout: Boolean)

}
