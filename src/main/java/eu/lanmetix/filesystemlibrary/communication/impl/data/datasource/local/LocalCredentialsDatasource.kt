package eu.lanmetix.filesystemlibrary.communication.impl.data.datasource.local

import eu.lanmetix.filesystemlibrary.communication.api.Credentials
import eu.lanmetix.filesystemlibrary.communication.impl.data.datasource.CredentialsDatasource
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Keeps the credentials in memory. One instance serves the whole graph, so credentials saved
 * through one CommunicationManager are read by every other.
 */
@Singleton
class LocalCredentialsDatasource @Inject constructor() : CredentialsDatasource {

    @Volatile
    private var credentials: Credentials? = null

    override fun getCredentials(): Credentials? = credentials

    override fun setCredentials(credentials: Credentials?) {
        this.credentials = credentials
    }
}
