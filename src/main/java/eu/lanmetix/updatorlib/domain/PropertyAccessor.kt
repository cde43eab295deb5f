/*
 * Gives callers the production update configuration, or null, without exposing where it is kept.
 */
package eu.lanmetix.updatorlib.domain

import eu.lanmetix.updatorlib.data.AppConfig

interface PropertyAccessor {
    fun getAppConfig(): AppConfig?
}
