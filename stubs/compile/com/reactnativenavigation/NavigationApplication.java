package com.reactnativenavigation;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.soloader.SoLoader;
import com.reactnativenavigation.react.ReactGateway;

/**
 * Stand-in for react-native-navigation's application base (its Android build can't be had here):
 * it loads React Native's native code and holds the ReactGateway that the app creates.
 */
public abstract class NavigationApplication extends Application implements ReactApplication {
    private ReactGateway reactGateway;

    @Override
    public void onCreate() {
        super.onCreate();
        SoLoader.init(this, false);
        reactGateway = createReactGateway();
    }

    public ReactGateway getReactGateway() {
        return reactGateway;
    }

    protected ReactGateway createReactGateway() {
        return new ReactGateway(getReactNativeHost());
    }
}
