package eu.lanmetix.missionplanner.managers;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import eu.lanmetix.missionplanner.modules.PermissionsModule;

import java.util.Collections;
import java.util.List;

/**
 * React package that registers a single PermissionsModule and no view managers.
 */
public class PermissionsManager implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.singletonList(new PermissionsModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
