/*
 * Passes credential reads and writes straight through to the CredentialsDatasource and adds no
 * caching or checks.
 */
package eu.lanmetix.filesystemlibrary.communication.impl.data.repository

import dagger.Reusable
import eu.lanmetix.filesystemlibrary.communication.api.Credentials
import eu.lanmetix.filesystemlibrary.communication.impl.data.datasource.CredentialsDatasource
import eu.lanmetix.filesystemlibrary.communication.impl.domain.CredentialsRepository
import javax.inject.Inject

/**
 * Dagger may reuse an instance here, but no single shared instance is guaranteed.
 */
@Reusable
class LocalCredentialsRepository @Inject constructor(
    private val credentialsDatasource: CredentialsDatasource
): CredentialsRepository {
    override fun getCredentials(): Credentials? = credentialsDatasource.getCredentials()

    /**
     * A null argument is forwarded unchanged, which clears the stored credentials under the
     * datasource contract.
     */
    override fun save(credentials: Credentials?) {
        credentialsDatasource.setCredentials(credentials)
    }
}
