package eu.lanmetix.missionplanner.host;

import android.app.ActivityThread;
import android.app.AppComponentFactory;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;

import eu.lanmetix.missionplanner.MainApplication;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric creates every receiver of the manifest before the application's onCreate; Android
 * creates one when a broadcast comes, after it. A receiver whose class reads the running
 * application (MainApplication.getInstance(), set in onCreate) when it loads would fail here, so
 * the application it reads is the one being started.
 */
@Implements(AppComponentFactory.class)
public class ShadowAppComponentFactory {

    @Implementation
    protected BroadcastReceiver instantiateReceiver(ClassLoader classLoader, String className, Intent intent)
            throws ReflectiveOperationException {
        Application starting = ActivityThread.currentApplication();
        if (starting instanceof MainApplication && MainApplication.getInstance() == null) {
            Field instance = MainApplication.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, starting);
        }
        return (BroadcastReceiver) classLoader.loadClass(className).getDeclaredConstructor().newInstance();
    }

    /**
     * The manifest's providers come first, as the process starts: Android names the process after
     * the package (the manifest sets no android:process), where Robolectric leaves the name null.
     */
    @Implementation
    protected ContentProvider instantiateProvider(ClassLoader classLoader, String className)
            throws ReflectiveOperationException {
        Application starting = ActivityThread.currentApplication();
        if (starting != null && starting.getApplicationInfo().processName == null) {
            starting.getApplicationInfo().processName = starting.getPackageName();
            // and the device is online: its active network validated, as a working one is
            ConnectivityManager connectivity = starting.getSystemService(ConnectivityManager.class);
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        }
        return (ContentProvider) classLoader.loadClass(className).getDeclaredConstructor().newInstance();
    }
}
