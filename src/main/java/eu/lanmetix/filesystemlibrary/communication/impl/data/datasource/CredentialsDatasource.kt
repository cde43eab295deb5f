package eu.lanmetix.filesystemlibrary.communication.impl.data.datasource

import eu.lanmetix.filesystemlibrary.communication.api.Credentials

/**
 * getCredentials has a non-null return type, so an implementation must supply or throw when none
 * are stored.
 */
interface CredentialsDatasource {
    fun getCredentials(): Credentials
    fun setCredentials(credentials: Credentials)
}
