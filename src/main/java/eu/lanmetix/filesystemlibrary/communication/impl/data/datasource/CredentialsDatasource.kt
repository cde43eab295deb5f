package eu.lanmetix.filesystemlibrary.communication.impl.data.datasource

import eu.lanmetix.filesystemlibrary.communication.api.Credentials

/**
 * getCredentials returns null while none are stored; setting null clears them.
 */
interface CredentialsDatasource {
    fun getCredentials(): Credentials?
    fun setCredentials(credentials: Credentials?)
}
