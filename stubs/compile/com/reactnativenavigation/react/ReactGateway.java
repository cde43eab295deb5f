package com.reactnativenavigation.react;

import com.facebook.react.ReactNativeHost;
import com.reactnativenavigation.NavigationActivity;

/**
 * Stand-in for react-native-navigation's gateway between the activities and React Native: it
 * receives the activity lifecycle callbacks.
 */
public class ReactGateway {
    private final ReactNativeHost host;

    public ReactGateway(ReactNativeHost host) {
        this.host = host;
    }

    public ReactNativeHost getReactNativeHost() {
        return host;
    }

    public void onActivityCreated(NavigationActivity activity) {
    }

    public void onActivityResumed(NavigationActivity activity) {
    }

    public void onActivityPaused(NavigationActivity activity) {
    }

    public void onActivityDestroyed(NavigationActivity activity) {
    }
}
