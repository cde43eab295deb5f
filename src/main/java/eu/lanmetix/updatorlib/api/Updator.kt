package eu.lanmetix.updatorlib.api

import android.content.Context
import eu.lanmetix.updatorlib.data.ConfigType
import eu.lanmetix.updatorlib.domain.checker.DriverLincChecker
import eu.lanmetix.updatorlib.domain.checker.backgroundcheck.BackgroundCheckManager
import eu.lanmetix.updatorlib.domain.notifications.NotificationLifecycleObserver
import eu.lanmetix.updatorlib.domain.poller.Poller
import eu.lanmetix.updatorlib.domain.poller.PollerManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The library's entry point, built once at application start. Updates are installed through
 * DriverLinc, so without it nothing starts. Otherwise: the update notification on each return to
 * the foreground, one poll of the production configuration at once, then polling at its interval.
 */
class Updator(context: Context) {

    init {
        val appContext = context.applicationContext
        if (DriverLincChecker().checkDriverLinc(appContext)) {
            NotificationLifecycleObserver(appContext)
            CoroutineScope(Dispatchers.IO).launch {
                BackgroundCheckManager(appContext).areChecksOk()
                PollerManager(Poller(appContext, ConfigType.PRODUCTION), appContext).startPolling()
            }
        } else {
            Timber.i("Updator not started: DriverLinc is missing")
        }
    }
}
