package eu.lanmetix.missionplanner.managers

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import eu.lanmetix.missionplanner.modules.printing.PrintModule

class PrintModuleManager : ReactPackage {
    private lateinit var printModule:PrintModule

    /**
     * Provides PrintModule to React Native as the package's only native module, with no view
     * managers. Each call replaces the stored printModule with a new instance bound to the given
     * context.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        printModule = PrintModule(reactContext)
        return mutableListOf(printModule)
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return emptyList()
    }

}
