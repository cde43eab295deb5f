package eu.lanmetix.filesystemlibrary.business.api

/**
 * This class controls environment changes, such as PROD to BETA
 */
interface EnvironmentState {

    /**
     * Held as a String rather than Environment, null while none is stored. isBeta is read-only
     * here.
     */
    var environment: String?

    val isBeta: Boolean
}
