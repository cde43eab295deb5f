package eu.lanmetix.filesystemlibrary.business.impl.presentation

import eu.lanmetix.filesystemlibrary.business.api.Environment
import eu.lanmetix.filesystemlibrary.business.api.EnvironmentState
import eu.lanmetix.filesystemlibrary.business.impl.domain.EnvironmentRepository

import javax.inject.Inject

class LocalEnvironmentState @Inject constructor(
    private val environmentRepository: EnvironmentRepository
) : EnvironmentState {

    override fun setEnvironment(environment: String) {
        environmentRepository.set(environment)
    }

    override fun getEnvironment(): String? {
        return environmentRepository.get()
    }

    /**
     * Returns false when no environment is stored. The comparison is case-sensitive against the
     * enum name, so "BETA" matches but "beta" does not.
     */
    override fun isBeta(): Boolean {
        return getEnvironment() == Environment.BETA.name
    }
}
