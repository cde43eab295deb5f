package eu.lanmetix.missionplanner.host;

import android.app.ActivityThread;
import android.app.AppComponentFactory;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;

import eu.lanmetix.missionplanner.MainApplication;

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
}
