/*
 * Carries a message and an optional cause, and ConfigBackgroundCheck catches it separately from
 * other exceptions.
 */
package eu.lanmetix.updatorlib.domain.exception

class NoPollContentException(message: String, cause: Throwable? = null) : Exception(message, cause)
