package eu.lanmetix.missionplanner.managers;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import eu.lanmetix.missionplanner.modules.WorkerModule;

import java.util.Collections;
import java.util.List;

/**
 * React package that registers a single WorkerModule and no view managers.
 */
public class WorkerManager implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.singletonList(new WorkerModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
