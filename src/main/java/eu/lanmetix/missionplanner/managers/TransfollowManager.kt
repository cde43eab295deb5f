/*
 * Registers TransfollowModule with React Native as a package that supplies exactly one native
 * module and no view managers. Each createNativeModules call builds a new module instance bound to
 * the given React context.
 */
package eu.lanmetix.missionplanner.managers

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager
import eu.lanmetix.missionplanner.modules.TransfollowModule
import java.util.Collections

class TransfollowManager: ReactPackage {

    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        return Collections.singletonList<NativeModule>(TransfollowModule(reactContext))
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<View, ReactShadowNode<*>>> {
        // No view managers are returned, so this package adds no native UI components.
        return Collections.emptyList()
    }
}
