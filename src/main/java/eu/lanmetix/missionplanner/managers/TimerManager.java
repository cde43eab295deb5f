package eu.lanmetix.missionplanner.managers;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import eu.lanmetix.missionplanner.modules.MissionTimerModule;

import java.util.Collections;
import java.util.List;

/**
 * React package that registers a single MissionTimerModule and keeps it, so the application can
 * reach it (MainApplication.getTimerModule). Null until the modules are created.
 */
public class TimerManager implements ReactPackage {
    private MissionTimerModule mTimerModule;

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        mTimerModule = new MissionTimerModule(reactContext);
        return Collections.singletonList(mTimerModule);
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    public MissionTimerModule getTimerModule() {
        return mTimerModule;
    }
}
