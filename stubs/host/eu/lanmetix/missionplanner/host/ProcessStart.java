package eu.lanmetix.missionplanner.host;

import androidx.core.content.FileProvider;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import eu.lanmetix.missionplanner.MainActivity;
import eu.lanmetix.missionplanner.MainApplication;
import eu.lanmetix.missionplanner.dl.api.DriverLincApi;
import eu.lanmetix.missionplanner.log.LogReportsFileGenerator;
import eu.lanmetix.missionplanner.utils.SharedPreferencesManager;
import timber.log.Timber;

/**
 * Each test starts the app as Android starts a new process, but Robolectric keeps the classes, and
 * so their static state, from one test to the next: the static state that the app and its
 * libraries keep for the life of a process is cleared before each start.
 */
public class ProcessStart implements TestEnvironmentLifecyclePlugin {
    private static final DateTimeFormatter LOG_TIME = DateTimeFormatter.ofPattern("MM-dd HH:mm:ss.SSS");

    @Override
    public void onSetupApplicationState() {
        ProcessExit.guard();
        // the processes the last one started (its logcat) end with it, as Android ends them
        ProcessHandle.current().children().forEach(ProcessHandle::destroy);
        // the log's lines carry the time they were logged, as logcat -v threadtime prints them
        ShadowLog.setTimeSupplier(() -> LOG_TIME.format(LocalDateTime.now()));
        Timber.uprootAll();
        ((Map<?, ?>) get(FileProvider.class, "sCache")).clear();
        set(SharedPreferencesManager.class, "sPreferences", null);
        set(MainApplication.class, "sReactContext", null);
        MainActivity.RESUMED = false;
        // No file logger yet, and the crash handler of the JVM's start
        set(LogReportsFileGenerator.class, "sIntance", null);
        set(DriverLincApi.class, "sInstance", null);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        while (handler != null && handler.getClass().getName().endsWith("FileLogger$CustomExceptionHandler")) {
            handler = (Thread.UncaughtExceptionHandler) getOn(handler, "defaultUEH");
        }
        Thread.setDefaultUncaughtExceptionHandler(handler);
        set(AppInitializer.class, "sInstance", null);
        set(WorkManagerImpl.class, "sDefaultInstance", null);
        set(WorkManagerImpl.class, "sDelegatedInstance", null);
        // The process lifecycle starts over: no activity started, no observer
        Object processOwner = ProcessLifecycleOwner.get();
        setOn(processOwner, "mRegistry", new LifecycleRegistry((LifecycleOwner) processOwner));
        setOn(processOwner, "mStartedCounter", 0);
        setOn(processOwner, "mResumedCounter", 0);
        setOn(processOwner, "mPauseSent", true);
        setOn(processOwner, "mStopSent", true);
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object get(Class<?> owner, String name) {
        try {
            return field(owner, name).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object getOn(Object instance, String name) {
        try {
            return field(instance.getClass(), name).get(instance);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setOn(Object instance, String name, Object value) {
        try {
            field(instance.getClass(), name).set(instance, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Class<?> owner, String name, Object value) {
        try {
            field(owner, name).set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
