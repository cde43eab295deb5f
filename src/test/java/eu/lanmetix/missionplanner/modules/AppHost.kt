/*
 * Launches MainActivity through setup(), starts a JsHost resumed on it, and buffers its JS output
 * so a test can send one line and read back that line's output.
 */
package eu.lanmetix.missionplanner.modules

import eu.lanmetix.missionplanner.MainActivity
import eu.lanmetix.missionplanner.MainApplication
import eu.lanmetix.missionplanner.host.JsHost
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/** The app started as the run command starts it, for the module tests: call returns what JS got. */
class AppHost {
    val app = RuntimeEnvironment.getApplication() as MainApplication
    val controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity: MainActivity get() = controller.get()
    private val out = mutableListOf<String>()
    /**
     * Output is added under the lock on out, and every read below takes the same lock, so lines
     * coming from other threads are seen whole.
     */
    val host = JsHost(app) { synchronized(out) { out.add(it) } }.apply { resume(activity) }

    fun call(line: String): List<String> {
        // Clearing first means the returned list holds only output that arrived between the clear
        // and the return.
        synchronized(out) { out.clear() }
        host.call(line)
        return synchronized(out) { out.toList() }
    }

    fun output(): List<String> = synchronized(out) { out.toList() }
}
