/*
 * A plain Exception subclass that passes its message and optional cause straight through.
 */
package eu.lanmetix.updatorlib.domain.exception

class AppConfigNullException(message : String, cause: Throwable? = null): Exception(message, cause)
