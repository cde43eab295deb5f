/*
 * Gives React Native a package that supplies one DeviceInformationModule per React context and no
 * view managers.
 */
package eu.lanmetix.missionplanner.managers;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import eu.lanmetix.missionplanner.modules.DeviceInformationModule;

import java.util.Collections;
import java.util.List;

public class DeviceInformationManager implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new module is built each time React asks this package for its modules.
        return Collections.singletonList(new DeviceInformationModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
