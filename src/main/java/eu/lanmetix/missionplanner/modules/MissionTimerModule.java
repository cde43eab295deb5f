package eu.lanmetix.missionplanner.modules;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.dialog.AlertFragment;
import com.google.gson.Gson;

import eu.lanmetix.missionplanner.MainApplication;
import eu.lanmetix.missionplanner.broadcastreceivers.TimerExpiredReceiver;
import eu.lanmetix.missionplanner.intents.Intents;
import eu.lanmetix.missionplanner.model.Timer;
import eu.lanmetix.missionplanner.modules.notification.NotificationModule;
import eu.lanmetix.missionplanner.utils.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import javax.annotation.Nonnull;

/**
 * React Native module "TimerModule" keeping at most one timer per mission id. Timers are persisted
 * as JSON in SharedPreferences and each pending one gets an AlarmManager alarm. When a timer
 * expires, the user sees a repeating dialog while the app is in the foreground, or a notification
 * otherwise.
 */
public class MissionTimerModule extends ReactContextBaseJavaModule implements LifecycleObserver {

    private static final String TAG = "MissionTimerModule";
    private static final String RN_DIALOG_FRAGMENT_TAG = "com.facebook.catalyst.react.dialog.DialogModule";
    private Gson mGson;
    private AlarmManager mAlarmManager;
    // Map of pending alarm intents for every timer: <Mission - PendingIntent>
    private HashMap<String, PendingIntent> mAlarmClockIntents;
    private HashMap<String, Timer> mTimers;
    private boolean mAppInForeground = true;

    private static final long ONE_MINUTE_IN_MILLISECONDS = 60000;
    /**
     * Deadlines within this many milliseconds from now are treated as already expired rather than
     * scheduled.
     */
    private static final int TEN_SEC_SAFETY_GAP = 10000;
    public static final int THIRTY_SECOND_LOOP = 30000;
    private java.util.Timer mLooper;
    private boolean mDoNotDisturb = false;


    public MissionTimerModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        mGson = new Gson();
        mAlarmManager = (AlarmManager) MainApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        mAlarmClockIntents = new HashMap<>();

        // Create the timer map based on the timers stored as Json in SharedPreferences
        final HashMap<String, Timer>  savedTimers = SharedPreferencesManager.getTimersAsHashMap();
        if (savedTimers != null) {
            Log.d(TAG, "MissionTimerModule initialized, with the following timers: " + Arrays.toString(savedTimers.values().toArray()));
            mTimers = savedTimers;
            Log.v(TAG, "Nr of timers live: " + mTimers.size());
            // Restored timers are rescheduled, and expired ones are reported at once.
            // mAppInForeground starts true, so an expired timer found here starts the dialog loop.
            handleTimers();
        } else {
            Log.d(TAG, "MissionTimerModule initialized, without timers");
            mTimers = new HashMap<>();
        }

        // Add the MissionTimerModule as an observer of the AppLifecycle
        new Handler(Looper.getMainLooper()).post(() -> ProcessLifecycleOwner
                .get().getLifecycle().addObserver(MissionTimerModule.this));
    }

    @Nonnull
    @Override
    public String getName() {
        return "TimerModule";
    }

    @Override
    public void invalidate() {
        // A new React context makes a new module, so this one stops observing and looping
        new Handler(Looper.getMainLooper()).post(() -> ProcessLifecycleOwner
                .get().getLifecycle().removeObserver(MissionTimerModule.this));
        stopDialogLoop();
        super.invalidate();
    }

    @ReactMethod
    public void launchTimer(String mission, String task, int delay, String missionTitle, String taskTitle) {
        Log.d(TAG, "Storing and launching task " + task + " after " + delay
                + " minutes for mission " + mission);
        // The delay is in minutes and the product is computed as a long, e.g. a delay of 5 gives a
        // deadline of now + 300000 ms. A second call for the same mission replaces its timer.
        mTimers.put(mission, new Timer(mission, task, delay,
                System.currentTimeMillis() + delay * ONE_MINUTE_IN_MILLISECONDS, missionTitle, taskTitle));

        // Update SharedPreferences with the new list of timers
        SharedPreferencesManager.setTimersAsJson(mGson.toJson(mTimers));
        handleTimers();
    }

    @ReactMethod
    public void removeTimer(String mission) {
        if (mTimers.containsKey(mission)){
            Log.d(TAG, "Removing timer for mission " + mission);
            // Remove the timer for the stored list
            mTimers.remove(mission);

            // Update SharedPreferences with the new list of timers
            SharedPreferencesManager.setTimersAsJson(mGson.toJson(mTimers));

            // Cancel the corresponding pending intent in the AlarmManager
            cancelPendingTimerIntentForMission(mission);
        }

        // Runs even when the mission had no timer; with an empty map this stops the dialog loop.
        handleTimers();
        // If the app was in the background when the timer was left, there is a notification
        // due to be showed, which needs to be canceled
        NotificationModule.cancelTimerNotificationByTag(mission);
    }

    @ReactMethod
    public void doNotDisturb(boolean doNotDisturb) {
        Log.d(TAG, (doNotDisturb ? "Do Not Disturb ACTIVE" : "Do Not Disturb INACTIVE"));
        mDoNotDisturb = doNotDisturb;
    }

    @ReactMethod
    public void reset() {
        Log.w(TAG, "Resetting timer module");
        stopDialogLoop();
        // Alarms are cancelled before the maps are cleared, because cancelling looks up
        // mAlarmClockIntents by mission.
        for (String missionId : mTimers.keySet()) {
            this.cancelPendingTimerIntentForMission(missionId);
            NotificationModule.cancelTimerNotificationByTag(missionId);
        }

        mDoNotDisturb = false;
        mTimers.clear();
        mAlarmClockIntents.clear();
        SharedPreferencesManager.setTimersAsJson(mGson.toJson(mTimers));

    }

    // Handle the timers stored inside the app
    private void handleTimers() {
        if (mTimers.size() == 0) {
            stopDialogLoop();
            return;
        }

        // See if we need to set any new alarm and inform the user in case of expired timers
        for (Timer timer: mTimers.values()) {
            Log.v(TAG, "Handling " + timer);
            // Every call re-registers the alarm of every still pending timer, not only the new
            // one.
            if (shouldScheduleTimer(timer.getDeadline())) {
                Log.i(TAG, "Scheduling the following " + timer);
                scheduleTimerForMission(timer.getMission(), timer.getDeadline());
            } else {
                Log.i(TAG, "Deadline has already been reached");
                // The expired timer stays in mTimers and is reported again on each later pass;
                // only removeTimer and reset remove it.
                cancelPendingTimerIntentForMission(timer.getMission());
                notifyUserForSpecificExpiredTimer(timer);
            }
        }
    }

    // Checks whether a new AlarmManager needs to be launched for this timer
    // Since we don't want to schedule any alarm if the deadline is 10 seconds (or less) from now
    private boolean shouldScheduleTimer(long deadline) {
        // Example: with a deadline of 100000, now = 89999 schedules an alarm, while now = 90000
        // counts as expired.
        return System.currentTimeMillis() < (deadline - TEN_SEC_SAFETY_GAP);
    }

    /**
     * Both resume and pause rerun the expired-timer check, so a timer that expired meanwhile gets
     * a dialog or a notification matching the new state.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void appInForeground() {
        Log.v(TAG, "App on resume");
        // App is in foreground, a dialog should be displayed to the user
        mAppInForeground = true;

        // See if we need to inform the user about any expired timer
        notifyUserForAllExpiredTimers();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void appInBackground() {
        Log.v(TAG, "App on pause");
        mAppInForeground = false;

        // See if we need to inform the user about any expired timer
        notifyUserForAllExpiredTimers();
    }

    // Returns true if the app is in foreground, at this point we can notify the user with a Dialog
    public boolean canNotifyUserWithDialog() {
        return mAppInForeground;
    }

    // Schedule the timer for the specified mission
    public void scheduleTimerForMission(String mission, long deadlineInMillis) {
        Log.d(TAG, "scheduleTimerForMission");

        Intent launchTimerIntent = new Intent(MainApplication.getInstance(), TimerExpiredReceiver.class);
        launchTimerIntent.putExtra(Intents.EXTRA_TIMER_MISSION, mission);
        PendingIntent alarmClockPendingIntent = PendingIntent.getBroadcast(MainApplication.getInstance(),
                Integer.parseInt(mission), launchTimerIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

        // Schedules only one time the Alarm with the specified mission, i.e.
        // register [deadline, pendingIntent] for the specified mission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(deadlineInMillis, alarmClockPendingIntent);
            mAlarmManager.setAlarmClock(alarmClockInfo, alarmClockPendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, deadlineInMillis, alarmClockPendingIntent);
        } else {
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, deadlineInMillis, alarmClockPendingIntent);
        }

        // Store the pending intent linked to the specific mission. It will be used in order to
        // cancel this intent in case the timer is cancelled (by the user).
        mAlarmClockIntents.put(mission, alarmClockPendingIntent);
    }

    // Cancel the pending intent linked with the specified mission to be triggered by the AlarmManager
    public void cancelPendingTimerIntentForMission(String mission) {
        PendingIntent pendingIntent = mAlarmClockIntents.get(mission);
        if (pendingIntent != null) {
            Log.d(TAG, "Canceling pending intent for " + mission);
            mAlarmManager.cancel(pendingIntent);
            mAlarmClockIntents.remove(mission);
        } else {
            Log.v(TAG, "No need to cancel pending intent for " + mission);
        }
    }

    // Notify the user for all the expired timers
    private void notifyUserForAllExpiredTimers() {
        // Sorted by Timer's own compareTo ordering.
        List<Timer> sortedTimers = getTimersAsSortedList();
        for (Timer timer: sortedTimers) {
            if (!shouldScheduleTimer(timer.getDeadline())) {
                notifyUserForSpecificExpiredTimer(timer);
            }
        }
    }

    // Notify the user for the specified timer, with a dialog when in foreground,
    // otherwise with a notification
    private void notifyUserForSpecificExpiredTimer(Timer timer) {
        if (mAppInForeground) {
            // Called once per expired timer; it does nothing while a loop is already running.
            startDialogLoop();
            NotificationModule.cancelTimerNotificationByTag(timer.getMission());
        } else {
            // If User is not currently seeing the dialog and is not interacting with the app,
            // a notification should be showed
            stopDialogLoop();
            Log.d(TAG, "notifyUserForSpecificExpiredTimer");
            NotificationModule.launchTimerNotification(MainApplication.getInstance(), timer);
        }
    }

    // Notify the user for the specified mission
    public void notifyUserForSpecificMission(String mission) {
        Timer timer = mTimers.get(mission);
        if (timer != null) {
            notifyUserForSpecificExpiredTimer(timer);
        } else {
            Log.e(TAG, "Trying to notify user about timer for a specific mission " + mission +
                       ", but could not find its timer");
        }
    }

    // Loop the open dialog every 30 seconds
    private synchronized void startDialogLoop() {
        // At most one loop runs at a time. The first tick comes after 1 s, then one every 30 s, on
        // the java.util.Timer thread. Do Not Disturb only skips ticks and leaves the loop running.
        if (mLooper == null) {
            mLooper = new java.util.Timer();
            mLooper.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (!mDoNotDisturb) {
                        sendEventToOpenDialog();
                    } else {
                        Log.w(TAG, "Do not disturb is active, not showing dialog");
                    }
                }
            }, 1000, THIRTY_SECOND_LOOP);
            Log.d(TAG, "--start 30 sec dialog loop");
        }
    }

    private synchronized void stopDialogLoop() {
        if (mLooper != null) {
            Log.d(TAG, "--end 30 sec dialog loop");
            // End the looper so no more 30 seconds loop dialog
            mLooper.cancel();
            mLooper.purge();
            // A cancelled java.util.Timer cannot schedule again, so it is dropped and
            // startDialogLoop creates a new one.
            mLooper = null;
        }
    }

    // Let the RN side open the right Dialog and inform the user about the specific timer
    private void sendEventToOpenDialog() {

        Log.i(TAG, "Trying to open dialog in RN");

        // Open the dialog only for the first expired timer in sorted order
        List<Timer> sortedTimers = getTimersAsSortedList();

        for (Timer timer: sortedTimers) {
            // Without a React gateway every timer is skipped, so nothing is sent on this tick.
            if (shouldScheduleTimer(timer.getDeadline()) || MainApplication.getInstance().getReactGateway() == null) {
                continue;
            }
            // Dismisses the previous dialog so that a dialog every 30 s does not stack on top of
            // the last one.
            cancelCurrentDialogIfNeeded();
            Log.d(TAG, "Sending event to open dialog for " + timer);
            // Send the needed data to the RN side which should also launch the dialog
            WritableMap params = Arguments.createMap();
            params.putString(Intents.EVENT_OPEN_DIALOG_PARAM_MISSION, timer.getMission());
            params.putString(Intents.EVENT_OPEN_DIALOG_PARAM_TASK, timer.getTask());
            params.putString(Intents.EVENT_OPEN_DIALOG_PARAM_MISSION_TITLE, timer.getMissionTitle());
            params.putString(Intents.EVENT_OPEN_DIALOG_PARAM_TASK_TITLE, timer.getTaskTitle());
            ReactApplicationContext reactContext = getReactApplicationContext();
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(Intents.EVENT_OPEN_DIALOG, params);
            break;
        }
    }

    private List<Timer> getTimersAsSortedList() {
        List<Timer> sortedTimers = new ArrayList<>(mTimers.values());
        Collections.sort(sortedTimers);
        return sortedTimers;
    }

    // Dismiss the RN dialog fragment currently shown, if any,
    // before a new timer dialog is opened
    private void cancelCurrentDialogIfNeeded() {
        Activity curActivity = getCurrentActivity();
        if (curActivity == null) {
            Log.e(TAG, "No activity available, impossible to cancel any timer dialog");
            return;
        }
        if (curActivity instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) curActivity;
            // The React Native dialog fragment is looked up by its tag and is only dismissed while
            // it is resumed.
            final AlertFragment fragment = (AlertFragment) fragmentActivity.getSupportFragmentManager().findFragmentByTag(RN_DIALOG_FRAGMENT_TAG);
            if (fragment != null && fragment.isResumed()) {
                Log.d(TAG, "Dismissing existing dialog before opening timer dialog, using SupportFragmentManager");
                fragment.dismiss();
            }
        }
    }

}
