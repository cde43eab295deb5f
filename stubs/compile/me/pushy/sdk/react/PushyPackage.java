package me.pushy.sdk.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for pushy-react-native's package: its Android sources call Pushy SDK methods that the
 * served SDK (me.pushy:sdk 1.0.68) lacks. The app calls none of its module's methods, so it
 * registers no module; pushes reach JS through receivers.PushReceiver.
 */
public class PushyPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
