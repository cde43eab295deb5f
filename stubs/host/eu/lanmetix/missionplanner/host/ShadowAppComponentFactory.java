package eu.lanmetix.missionplanner.host;

import android.app.AppComponentFactory;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric creates every receiver of the manifest before the application starts; Android
 * creates one when a broadcast comes for it. Receivers are made here as Android makes them: the
 * receiver Robolectric registers creates the app's own at each broadcast.
 */
@Implements(AppComponentFactory.class)
public class ShadowAppComponentFactory {

    @Implementation
    protected BroadcastReceiver instantiateReceiver(ClassLoader classLoader, String className, Intent intent) {
        return new ManifestReceiver(classLoader, className);
    }

    public static class ManifestReceiver extends BroadcastReceiver {
        private final ClassLoader classLoader;
        public final String className;

        ManifestReceiver(ClassLoader classLoader, String className) {
            this.classLoader = classLoader;
            this.className = className;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                BroadcastReceiver receiver = (BroadcastReceiver) classLoader.loadClass(className)
                        .getDeclaredConstructor().newInstance();
                receiver.setPendingResult(getPendingResult());
                receiver.onReceive(context, intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
