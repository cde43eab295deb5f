/*
 * Provides SessionModule to React Native as the package's only native module, with no view
 * managers. The module built by createNativeModules is kept in a public field so other code can
 * reach that same instance.
 */
package eu.lanmetix.missionplanner.managers

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager
import eu.lanmetix.missionplanner.modules.session.SessionModule
import java.util.Collections

class SessionManager: ReactPackage {
    /**
     * Reading this before createNativeModules has run throws, since it is lateinit, and each later
     * call replaces it with a new module.
     */
    lateinit var sessionModule: SessionModule
    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        sessionModule = SessionModule(reactContext)
        return Collections.singletonList<NativeModule>(sessionModule)
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<View, ReactShadowNode<*>>> {
        return Collections.emptyList()
    }
}
