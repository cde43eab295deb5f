/*
 * Provides MotionTriggeredReportTimerModule to React Native as the package's only native module,
 * with no view managers. Each createNativeModules call builds a new module and stores it in
 * timerModule, replacing any earlier one.
 */
package eu.lanmetix.missionplanner.managers

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import eu.lanmetix.missionplanner.modules.MotionTriggeredReportTimerModule
import java.util.ArrayList

class MotionTriggeredReportTimerManager : ReactPackage {
    /**
     * As a lateinit field, reading it before createNativeModules has run throws.
     */
    private lateinit var timerModule: MotionTriggeredReportTimerModule

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        val modules = ArrayList<NativeModule>()
        timerModule = MotionTriggeredReportTimerModule(reactContext)
        modules.add(timerModule)
        return modules
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return emptyList()
    }

}
