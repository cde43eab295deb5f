/*
 * Runs the registered checks in order and returns true only if each one passes.
 */
package eu.lanmetix.updatorlib.domain.checker.backgroundcheck

import android.content.Context
import timber.log.Timber

class BackgroundCheckManager(context: Context) {
    private val checks: ArrayList<BackgroundCheck> = ArrayList()

    init {
        checks.add(ConfigBackgroundCheck(context))
    }

    suspend fun areChecksOk(): Boolean {
        Timber.i("Starting background checks")
        // all stops at the first false, so later checks are skipped, and an empty list yields
        // true.
        return checks.all { it.check() }
    }
}
