package eu.lanmetix.filesystemlibrary.business.impl.domain

/**
 * Holds one environment name, which LocalEnvironmentState compares against Environment constant
 * names.
 */
interface EnvironmentRepository {

    /**
     * @return the stored environment name or null if not stored
     */
    fun get(): String?

    fun set(environment: String)
}
