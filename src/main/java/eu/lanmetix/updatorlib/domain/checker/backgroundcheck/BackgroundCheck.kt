/*
 * A single pass-or-fail check that may suspend, where true means passed.
 */
package eu.lanmetix.updatorlib.domain.checker.backgroundcheck

interface BackgroundCheck {
    suspend fun check(): Boolean
}
