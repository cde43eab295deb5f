/*
 * Exposes the stored environment name as a property that reads through EnvironmentRepository on
 * every access, without caching.
 */
package eu.lanmetix.filesystemlibrary.business.impl.presentation

import eu.lanmetix.filesystemlibrary.business.api.Environment
import eu.lanmetix.filesystemlibrary.business.api.EnvironmentState
import eu.lanmetix.filesystemlibrary.business.impl.domain.EnvironmentRepository

import javax.inject.Inject

class LocalEnvironmentState @Inject constructor(
    private val environmentRepository: EnvironmentRepository
) : EnvironmentState {

    override var environment: String?
        get() = environmentRepository.get()
        set(environment) {
            // Assigning null returns early, so the previously stored name is kept rather than
            // cleared.
            environmentRepository.set(environment ?: return)
        }

    /**
     * True only when the stored name equals the BETA constant's name exactly, case included.
     */
    override val isBeta: Boolean
        get() = environment == Environment.BETA.name
}
