package eu.lanmetix.filesystemlibrary.communication.impl.domain

import eu.lanmetix.filesystemlibrary.communication.api.Credentials

/**
 * getCredentials is declared non-null, so implementations must return a value even before save is
 * called.
 */
interface CredentialsRepository {
    fun getCredentials(): Credentials
    fun save(credentials: Credentials)
}
