package eu.lanmetix.filesystemlibrary.communication.impl.domain

import eu.lanmetix.filesystemlibrary.communication.api.Credentials

/**
 * getCredentials returns null before save is called, or after null is saved.
 */
interface CredentialsRepository {
    fun getCredentials(): Credentials?
    fun save(credentials: Credentials?)
}
