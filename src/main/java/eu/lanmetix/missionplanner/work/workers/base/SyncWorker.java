package eu.lanmetix.missionplanner.work.workers.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

import eu.lanmetix.missionplanner.MainActivity;
import eu.lanmetix.missionplanner.MainApplication;
import eu.lanmetix.missionplanner.headlessjs.BaseSyncTaskService;
import eu.lanmetix.missionplanner.utils.SharedPreferencesManager;

/**
 * Binds to the sync service to hand it a callback. Every path through the callback finishes the
 * work with success, even after expiration.
 */
public class SyncWorker extends BaseOperationWorker implements ServiceConnection {
    // the class that will receive the sync service results
    // we use to terminate the service and this worker at the right time
    public class SyncWorkerCallBack{
        /**
         * Called by the service, or by onServiceDisconnected. The result is always success.
         */
        public void onFinish() {
            if (isWorkExpired()){
                // the work timed out, but it still finishes with a success
                Log.w(MainApplication.OPERATIONS_TAG, mWorkerName + ": onFinish(): work has expired, shutting down with a success anyway");
            }else{
                Log.d(MainApplication.OPERATIONS_TAG, mWorkerName + ": onFinish(): work NOT expired, shutting down with a success");
            }
            setResultAndFinishWork(Result.success());
            // No sync worker left enqueued means this was the last one, so the upload work starts.
            if (!MainApplication.getInstance().getWorkScheduler().isEnqueuedSyncWorker()){// this was the last sync worker in the chain
                MainApplication.getInstance().getWorkScheduler().continueWithUpload();// continue with the upload work
            }
        }
    }
    private BaseSyncTaskService mSyncService;
    private final SyncWorkerCallBack mCallBack = new SyncWorkerCallBack();
    public SyncWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams, String name, Class service) {
        super(appContext, workerParams, name, service);
        setCallback(mCallBack);
    }

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        Log.d(MainApplication.OPERATIONS_TAG, mWorkerName + ": startWork()");
        if (MainApplication.getInstance().isReactContextInitialized()) {
            // This mirrors SpecificOperationsWorker: sync work waits while a specific operations
            // worker runs.
            if (MainApplication.getInstance().getWorkScheduler().isRunningSpecificOperationsWorker()) {
                // if there is a specific operations worker running do not start the worker right now but
                // terminate with a retry so the worker can run after
                Log.w(MainApplication.OPERATIONS_TAG, mWorkerName + ": startWork(): RETRY: React context is alive but specific operations worker is running");
                return super.retryLaterCallBack();
            }else{
                // is this put sync and there are specific operations workers enqueued
                if (mWorkerName.startsWith(PUT_SYNC_WORKER_NAME) && MainApplication.getInstance().getWorkScheduler().isEnqueuedSpecificOperationsWorker()){
                    // all the specific operations workers are cancelled before the sync chain begins
                    Log.w(MainApplication.OPERATIONS_TAG, mWorkerName + ": startWork(): sync chain is about to start and there are specific operations workers enqueued. Cancelling all specific operations workers first...");
                    MainApplication.getInstance().getWorkScheduler().cancelSpecificOperationsWorkers();
                }
                // make sure tasks are also registered before starting the sync worker
                if (MainApplication.getInstance().areTasksRegistered()){
                    Log.w(MainApplication.OPERATIONS_TAG, mWorkerName + ": startWork(): START: React context is alive, task are registered and no specific operations worker is running");
                    // Binding delivers the service instance to onServiceConnected, where the
                    // callback is attached. super.startWork then starts the same cached intent and
                    // arms the timer.
                    MainApplication.getInstance().bindService(getServiceIntent(), this, Context.BIND_AUTO_CREATE);
                    return super.startWork();
                }else{
                    Log.w(MainApplication.OPERATIONS_TAG, mWorkerName + ": startWork(): RETRY: React context is alive but task are NOT registered");
                    return super.retryLaterCallBack();
                }
            }
        }else{
            if (MainApplication.getInstance().isStartingActivity()){
                Log.d(MainApplication.OPERATIONS_TAG, mWorkerName + ": startWork(): RETRY: React context is NOT alive but MainActivity is starting");
                return super.retryLaterCallBack();
            }else{
                // cancel all workers (but keep worker chains enqueued)
                MainApplication.getInstance().getWorkScheduler().cancelAllWorkersButKeepAlive();
                if (SharedPreferencesManager.isRunningHiddenRestart()){
                    Log.d(MainApplication.OPERATIONS_TAG, mWorkerName + ": startWork(): FAIL: React context is NOT alive and MainActivity is NOT starting, but app is running HIDDEN restart!");
                    MainApplication.getInstance().restartAppInBackground();
                    return finishWorkAsFailure();
                }
                if (MainActivity.RESUMED){
                    Log.w(MainApplication.OPERATIONS_TAG, mWorkerName + ": startWork(): FAIL: React context is NOT alive, MainActivity is NOT starting, app is NOT running HIDDEN restart, but MainActivity is resumed");
                    MainApplication.getInstance().restartAppInForeground();
                    return finishWorkAsFailure();
                }else{
                    Log.w(MainApplication.OPERATIONS_TAG, mWorkerName + ": startWork(): RETRY: React context is NOT alive, MainActivity is NOT starting, app is NOT running HIDDEN restart, and MainActivity is NOT resumed");
                    MainApplication.getInstance().restartAppInBackground();
                    return super.retryLaterCallBack();                }
            }
        }
    }
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Log.d(MainApplication.HLJS_SERVICE_TAG, mWorkerName + ": onServiceConnected(): registering callback...");
        // This assumes the bound service returns a BaseSyncTaskService.SyncBinder.
        mSyncService = ((BaseSyncTaskService.SyncBinder) binder).getService();
        mSyncService.setCallback(mCallBack);
        mSyncService.setConnection(this);
    }
    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.e(MainApplication.HLJS_SERVICE_TAG, mWorkerName + ": onServiceDisconnected(): service unexpectedly disconnected!");
        // An unexpected disconnect still finishes the work with success. The callback runs before
        // the service references are cleared.
        mCallBack.onFinish();
        mSyncService.setCallback(null);
        mSyncService.setConnection(null);
        mSyncService = null;
    }

    @Override
    protected void handleExpiration() {
        Log.e(MainApplication.HLJS_SERVICE_TAG, mWorkerName + ": handleExpiration(): handling expiration from within worker");
        // tell the bound service (if any) that it has expired
        BaseSyncTaskService syncService = mSyncService;
        if (syncService != null){
            syncService.setServiceAsExpired();
        }
    }
    @Override
    public void onStopped() {
        Log.d(MainApplication.OPERATIONS_TAG, mWorkerName + ": onStopped()");
        // mark the service as expired
        handleExpiration();
        super.onStopped();
    }
}
