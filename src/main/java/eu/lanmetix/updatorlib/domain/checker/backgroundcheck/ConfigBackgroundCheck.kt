/*
 * Wraps one production config poll-and-save into a pass-or-fail result. Every exception is logged
 * and swallowed, so callers only ever see false.
 */
package eu.lanmetix.updatorlib.domain.checker.backgroundcheck

import android.content.Context
import eu.lanmetix.updatorlib.data.ConfigType
import eu.lanmetix.updatorlib.domain.exception.NoPollContentException
import eu.lanmetix.updatorlib.domain.poller.Poller
import timber.log.Timber

class ConfigBackgroundCheck(context: Context) : BackgroundCheck {
    /**
     * Created once per instance, so repeated check calls reuse the same Poller.
     */
    private val poller = Poller(context, ConfigType.PRODUCTION)

    override suspend fun check(): Boolean {
        Timber.i("Starting config background check")
        return try {
            poller.pollAndSave()
            true
        } catch (e: NoPollContentException) {
            Timber.e(e, "Config background check failed. Polled value was null.")
            false
        } catch (e: Exception) {
            Timber.e(e, "Config background check failed.")
            false
        }
    }
}
