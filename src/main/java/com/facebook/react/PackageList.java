package com.facebook.react;

import com.facebook.react.shell.MainReactPackage;

import java.util.ArrayList;
import java.util.Arrays;

// @react-native-firebase/app
import io.invertase.firebase.app.ReactNativeFirebaseAppPackage;

/**
 * The packages React Native's autolinking finds among the app's npm dependencies, as it
 * generates this class.
 */
public class PackageList {
  private final ReactNativeHost reactNativeHost;

  public PackageList(ReactNativeHost reactNativeHost) {
    this.reactNativeHost = reactNativeHost;
  }

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(
      new MainReactPackage(),
      new ReactNativeFirebaseAppPackage()
    ));
  }
}
