/*
 * Checks whether the React Native side of the app is up and then either keeps it running or
 * triggers a restart, reporting one of retry, failure or success to WorkManager. When the React
 * context exists and its tasks are registered, it starts KeepAliveService in the foreground and
 * tells the work scheduler to continue its sync work. In every other case it picks its result and
 * restart action from state read through MainApplication, the hidden-restart preference in
 * SharedPreferencesManager, and MainActivity.RESUMED. The hidden-restart preference is shared with
 * the restart code: this worker clears it once the context is alive and reads it when the context
 * is not.
 */
package eu.lanmetix.missionplanner.work.workers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import eu.lanmetix.missionplanner.MainActivity;
import eu.lanmetix.missionplanner.MainApplication;
import eu.lanmetix.missionplanner.services.KeepAliveService;
import eu.lanmetix.missionplanner.utils.SharedPreferencesManager;

public class KeepAliveWorker extends Worker {

    private static final String TAG = "KeepAliveWorker";

    public KeepAliveWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Runs on WorkManager's background executor. It has five outcomes, chosen by checks in a fixed
     * order: context alive, tasks registered, activity starting, hidden-restart flag, activity
     * resumed.
     */
    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        Log.d(MainApplication.LIFE_CYCLE_TAG, "KeepAliveWorker: doWork()");

        /* useful for debugging */
        MainApplication.getInstance().getWorkScheduler().printPendingWorkers();

        if (MainApplication.getInstance().isReactContextInitialized()) {
            /* make sure that in case the hidden ui was created we retransform it in correct state */
            SharedPreferencesManager.setIsRunningHiddenRestart(false);
            Log.d(MainApplication.LIFE_CYCLE_TAG, "KeepAliveWorker: doWork(): setting isRunningHiddenRestart = false");

            if (MainApplication.getInstance().areTasksRegistered()) {
                Log.d(MainApplication.LIFE_CYCLE_TAG, "KeepAliveWorker: doWork(): SUCCESS: React context is alive " +
                        "and task are registered");
                Intent keepAliveIntent = new Intent(MainApplication.getInstance().getApplicationContext(),
                        KeepAliveService.class);
                // startForegroundService is used here, so on Android 8.0 and later
                // KeepAliveService has to call startForeground soon after it starts, or the system
                // stops it.
                ContextCompat.startForegroundService(MainApplication.getInstance().getApplicationContext(),
                        keepAliveIntent);

                /* Start other work */
                MainApplication.getInstance().getWorkScheduler().continueSyncAfterKeepAliveSuccess();
                return Result.success();
            } else {
                Log.d(MainApplication.LIFE_CYCLE_TAG, "KeepAliveWorker: doWork(): RETRY:  React context is " +
                        "alive but task are NOT registered yet");
                // Retry asks WorkManager to run this worker again after the request's backoff
                // delay, by which time task registration may be complete.
                return Result.retry();
            }
        } else {

            if (MainApplication.getInstance().isStartingActivity()) {
                Log.d(MainApplication.LIFE_CYCLE_TAG, "KeepAliveWorker: doWork(): RETRY: React context is NOT alive " +
                        "but MainActivity is starting");
                // No restart is requested on this path because an activity launch is already in
                // progress; the checks run again on the next attempt.
                return Result.retry();
            } else {
                if (SharedPreferencesManager.isRunningHiddenRestart()) {
                    Log.d(MainApplication.LIFE_CYCLE_TAG, "KeepAliveWorker: doWork(): FAIL: React context is " +
                            "NOT alive" +
                            " and " +
                            "MainActivity is NOT " +
                            "starting, but app is running HIDDEN restart!");
                    // A hidden restart is already flagged, so this path requests another
                    // background restart and ends with failure rather than retry.
                    MainApplication.getInstance().restartAppInBackground();
                    return Result.failure();
                } else {
                    if (MainActivity.RESUMED) {
                        Log.d(MainApplication.LIFE_CYCLE_TAG, "KeepAliveWorker: doWork(): FAIL: React context is " +
                                "NOT alive" +
                                ", " +
                                "MainActivity is NOT " +
                                "starting, app is NOT running HIDDEN restart, but " +
                                "MainActivity is resumed");
                        // The activity is in the foreground but has no React context, so the app
                        // is restarted in the foreground and this run ends as failure.
                        MainApplication.getInstance().restartAppInForeground();
                        return Result.failure();
                    } else {
                        Log.d(MainApplication.LIFE_CYCLE_TAG, "KeepAliveWorker: doWork(): RETRY: React context is " +
                                "NOT alive" +
                                ", " +
                                "MainActivity is NOT " +
                                "starting, app is NOT running HIDDEN restart, and " +
                                "MainActivity is NOT resumed");
                        // Unlike the hidden-restart branch, this path returns retry, so
                        // WorkManager runs the worker again and repeats all the checks above after
                        // the background restart.
                        MainApplication.getInstance().restartAppInBackground();
                        return Result.retry();
                    }
                }
            }
        }
    }
}
