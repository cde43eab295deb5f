/*
 * Gives React Native a package that supplies one DriverLincModule per React context and no view
 * managers.
 */
package eu.lanmetix.missionplanner.managers;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import eu.lanmetix.missionplanner.modules.DriverLincModule;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class DriverLincManager implements ReactPackage {
    private DriverLincModule mDriverLincModule;

    @Override
    public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
        // Builds a new module on each call. @Nonnull marks the context as required.
        return Collections.singletonList(new DriverLincModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
