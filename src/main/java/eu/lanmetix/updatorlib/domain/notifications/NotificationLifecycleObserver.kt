/*
 * Watches the app's process lifecycle and, each time the app comes to the foreground, asks
 * VersionManager whether the installed version is outdated, then has VersionNotificationManager
 * post an update notification if it is. Building an instance is enough to start this, because the
 * init block registers the instance with ProcessLifecycleOwner.
 */
package eu.lanmetix.updatorlib.domain.notifications

import android.content.Context
import android.content.ContextWrapper

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleInitializer
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer

import eu.lanmetix.updatorlib.domain.VersionManager

import timber.log.Timber

class NotificationLifecycleObserver(context: Context)
    : ContextWrapper(context), DefaultLifecycleObserver {

    private val notificationManager = VersionNotificationManager(this)

    private val versionManager = VersionManager(this)

    init {
        // This must run before ProcessLifecycleOwner.get(), because that owner only dispatches
        // events after ProcessLifecycleInitializer has run.
        AppInitializer.getInstance(this)
            .initializeComponent(ProcessLifecycleInitializer::class.java)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    /**
     * For the process owner, onStart fires when the first activity starts after the app was in the
     * background, so the check repeats on each return to the foreground.
     */
    override fun onStart(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onStart(owner)
        if (versionManager.isVersionOutdated) {
            val newVersion = versionManager.newVersionName
            val currentVersion = versionManager.currentVersionName
            Timber.i("Newer version detected  (${currentVersion} -> ${newVersion}), showing notification")
            notificationManager.showVersionNotification(newVersion, currentVersion)
        } else {
            Timber.i("Current version up to date")
        }
    }
}
