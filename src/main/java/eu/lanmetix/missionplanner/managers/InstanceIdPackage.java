package eu.lanmetix.missionplanner.managers;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import eu.lanmetix.missionplanner.modules.InstanceIdModule;

import java.util.Collections;
import java.util.List;

/**
 * React package that registers a single InstanceIdModule and no view managers.
 */
public class InstanceIdPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.singletonList(new InstanceIdModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
