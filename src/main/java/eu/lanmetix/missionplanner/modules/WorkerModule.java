/*
 * Lets JavaScript drive background syncing. It can start sync, stop the keep-alive service and
 * cancel all scheduled work, queue uploads or downloads for one id, and mark tasks as registered.
 * Worker results are sent back to native listeners through a local broadcast. Scheduling of single
 * gets, and of single puts on some devices, is skipped while the screen is off.
 */
package eu.lanmetix.missionplanner.modules;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import android.util.Log;

import eu.lanmetix.missionplanner.MainApplication;
import eu.lanmetix.missionplanner.dl.DeviceChecker;
import eu.lanmetix.missionplanner.intents.Intents;
import eu.lanmetix.missionplanner.services.KeepAliveService;
import eu.lanmetix.missionplanner.utils.SharedPreferencesManager;

public class WorkerModule extends ReactContextBaseJavaModule {

    private static final String TAG = "WorkerModule";

    /**
     * RETRY and WAIT are derived from SUCCESS, giving 1 and 2, while FAILURE is -1 and UNKNOWN is
     * 666.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RETRY = RESULT_SUCCESS + 1;
    public static final int RESULT_FAILURE = -1;
    public static final int RESULT_WAIT = RESULT_SUCCESS + 2;
    public static final int RESULT_UNKNOWN = 666;

    public WorkerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public static void stopSyncing() {
        // The service is stopped first, then every job queued in the work scheduler is cancelled.
        Intent stopIntent = new Intent(MainApplication.getInstance().getApplicationContext(), KeepAliveService.class);
        MainApplication.getInstance().stopService(stopIntent);
        MainApplication.getInstance().getWorkScheduler().cancelAllWork();
    }

    @ReactMethod
    public static void onWorkResult(String id, int code) {
        Log.d(MainApplication.OPERATIONS_TAG, "WorkerModule: onWorkResult(): received result for work with id [" + id + "], with code [" + code + "]");

        // A local broadcast reaches only receivers in this process registered for
        // ACTION_WORKER_RESULT, carrying the work id and code as extras.
        Intent intent = new Intent(Intents.ACTION_WORKER_RESULT);
        intent.putExtra(Intents.EXTRA_WORK_ID, id);
        intent.putExtra(Intents.EXTRA_RESULT, code);
        LocalBroadcastManager.getInstance(MainApplication.getInstance()).sendBroadcast(intent);
    }

    @ReactMethod
    public void setRegisteredTasks() {
        MainApplication.getInstance().setAreTasksRegistered(true);
    }

    @ReactMethod
    public void startSyncing() {
        MainApplication.getInstance().getWorkScheduler().startSync();
    }

    @ReactMethod
    public void sendDataNow(String id, boolean chainUploader) {
        // Only on devices matched by DeviceChecker are puts skipped while the screen is off;
        // elsewhere they are scheduled regardless of the screen.
        if (DeviceChecker.isTomTomBridge() && !SharedPreferencesManager.getScreenOn()) {
            Log.d(MainApplication.OPERATIONS_TAG, "WorkerModule: sendDataNow(): the screen is off, worker not scheduled");
            return;
        }
        // The id arrives as a string and is parsed to a long, so non-numeric text throws
        // NumberFormatException.
        MainApplication.getInstance().getWorkScheduler().startSpecificPuts(Long.parseLong(id), chainUploader);
    }

    @ReactMethod
    public void getDataNow(String id) {
        // Unlike sendDataNow, gets are skipped whenever the screen is off, on every device.
        if (!SharedPreferencesManager.getScreenOn()) {
            Log.d(MainApplication.OPERATIONS_TAG, "WorkerModule: getDataNow(): the screen is off, worker not scheduled");
            return;
        }
        MainApplication.getInstance().getWorkScheduler().startSpecificGets(Long.parseLong(id));
    }

    @Override
    public String getName() {
        return TAG;
    }
}
