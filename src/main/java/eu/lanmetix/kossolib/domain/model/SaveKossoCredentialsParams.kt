/*
 * Holds credentials to save together with a flag marking the login as manual.
 */
package eu.lanmetix.kossolib.domain.model

import eu.lanmetix.kossolib.api.model.KossoCredentials

data class SaveKossoCredentialsParams(
    val kossoCredentials: KossoCredentials,
    val manualLogin: Boolean
)
