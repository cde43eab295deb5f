/*
 * Drives MainApplication and MainActivity under Robolectric through startup and the app's restart
 * paths. JsHost stands in for the React context, and the JS events it passes on are collected in
 * js. The tests expect ProcessExit wherever the app ends its process. The hidden-restart flag in
 * SharedPreferencesManager links several cases: a background restart sets it, and an activity
 * launched while it is set moves its task to the back and clears it. A React context that comes up
 * with no start waiting restarts the app when the activity is destroyed.
 */
package eu.lanmetix.missionplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import eu.lanmetix.missionplanner.host.AppTestRunner;
import eu.lanmetix.missionplanner.host.JsHost;
import eu.lanmetix.missionplanner.host.ProcessExit;
import eu.lanmetix.missionplanner.utils.SharedPreferencesManager;

@RunWith(AppTestRunner.class)
public class AppStartTest {
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    /**
     * Collects every event that JsHost passes on, in the order they arrive.
     */
    private final List<String> js = new ArrayList<>();

    private ActivityController<MainActivity> launch() {
        // setup() runs create, start, postCreate, resume and visible, so the activity returned is
        // already resumed.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Takes the next intent the application started, or null when none is left.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void appStartsAndMainActivityLaunches() {
        assertNotNull(app.fileSystemClient);
        assertNotNull(app.kossoLibClient);
        assertNotNull(app.getWorkScheduler());
        assertNotNull(app.getJanitor());
        assertEquals(app, MainApplication.getInstance());

        MainActivity activity = launch().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertNotNull(activity.findViewById(android.R.id.content));
        // These fields must be set once setup has run.
        assertNotNull(activity.getPermissions);
        assertNotNull(activity.takePicture);
        assertNotNull(activity.openGallery);
        assertNotNull(activity.openScanner);
        assertNotNull(activity.transfollowCommunications);
        assertTrue(MainActivity.RESUMED);
        // The application tracks the resumed activity as its current one.
        assertEquals(activity, app.getCurrentActivity());
    }

    @Test
    public void hiddenRestartMovesTheTaskBackAndClearsTheFlag() {
        // The flag is set before launch so that startup finds it.
        SharedPreferencesManager.setIsRunningHiddenRestart(true);
        MainActivity activity = launch().get();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(SharedPreferencesManager.isRunningHiddenRestart());
    }

    @Test
    public void reactContextUpWithoutAPendingStartRestartsOnTheNextDestroy() {
        ActivityController<MainActivity> controller = launch();
        new JsHost(app, js::add);
        assertTrue(app.isReactContextInitialized());
        // No restart happens yet while the activity is still alive.
        assertNull(nextStarted());
        // the deferred restart happens when the activity goes
        assertThrows(ProcessExit.class, () -> controller.pause().stop().destroy());
        // The mask ignores every other flag and checks that the restart clears the old task and
        // starts a new one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
                nextStarted().getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Test
    public void backgroundRestartIsHiddenAndNotRepeated() {
        launch();
        // The background restart sets the hidden flag and starts MainActivity without ending the
        // process.
        app.restartAppInBackground();
        assertTrue(SharedPreferencesManager.isRunningHiddenRestart());
        Intent restart = nextStarted();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        new JsHost(app, js::add);
        // React coming up after the background restart must not start anything again.
        assertNull(nextStarted());
    }

    @Test
    public void foregroundRestartEndsTheProcess() {
        // A foreground restart starts MainActivity and ends the process, leaving the hidden flag
        // unset.
        assertThrows(ProcessExit.class, app::restartAppInForeground);
        assertFalse(SharedPreferencesManager.isRunningHiddenRestart());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void openApplicationStartsOrBringsToFront() {
        // With no activity alive, openApplication starts MainActivity.
        app.openApplication();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        ActivityController<MainActivity> controller = launch();
        app.openApplication();
        // While an activity is alive, nothing new is started.
        assertNull(nextStarted());
        // once the activity is gone a new one is started
        controller.pause().stop().destroy();
        app.openApplication();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void killedOnTheNextResume() {
        ActivityController<MainActivity> controller = launch();
        // The kill is deferred until the next resume.
        app.setKillApplication();
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
        // The kill is posted to the main looper, which is run here for up to a second.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void languageChangeRestartsInTheForeground() {
        ActivityController<MainActivity> controller = launch();
        // The default locale is global to the JVM, so it is restored in finally before it can
        // reach later tests.
        Locale.setDefault(Locale.GERMAN);
        try {
            Configuration configuration = new Configuration(app.getResources().getConfiguration());
            configuration.setLocale(Locale.GERMAN);
            // A locale change ends the process instead of only recreating the activity.
            assertThrows(ProcessExit.class, () -> controller.configurationChange(configuration));
        } finally {
            Locale.setDefault(Locale.ENGLISH);
        }
    }

    @Test
    public void forcedLogoutReachesSessionModule() {
        // A forced logout sent before React is up is not delivered later, so js holds only the
        // event sent after JsHost started.
        app.onForceLogout();
        launch();
        new JsHost(app, js::add);
        app.onForceLogout();
        // Events arrive as "event <name>: <JSON body>".
        assertEquals(List.of("event ForceLogoutEvent: {}"), js);
    }
}
