/*
 * Routes every onChange overload of ContentObserver into one argument-free onChange. Subclasses
 * then react identically to any change notification, whichever overload the platform calls, and
 * selfChange, URIs and flags are ignored.
 */
package eu.lanmetix.missionplanner.dl.api.synchronizers

import android.database.ContentObserver
import android.net.Uri
import android.os.Handler

abstract class CompatContentObserver(handler: Handler?) : ContentObserver(handler) {
    abstract fun onChange()
    override fun onChange(selfChange: Boolean) {
        onChange()
    }
    override fun onChange(selfChange: Boolean, uri: Uri?) {
        onChange()
    }
    override fun onChange(selfChange: Boolean, uri: Uri?, flags: Int) {
        onChange()
    }
    override fun onChange(selfChange: Boolean, uris: MutableCollection<Uri>, flags: Int) {
        onChange()
    }
}
