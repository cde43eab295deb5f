package eu.lanmetix.missionplanner.work.workers.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

import eu.lanmetix.missionplanner.MainActivity;
import eu.lanmetix.missionplanner.MainApplication;
import eu.lanmetix.missionplanner.intents.Intents;
import eu.lanmetix.missionplanner.modules.WorkerModule;
import eu.lanmetix.missionplanner.utils.SharedPreferencesManager;

/**
 * Runs one operation through the service. It finishes when a local ACTION_WORKER_RESULT broadcast
 * carrying this work's id arrives, or when the expiration timer fires.
 */
public class SpecificOperationsWorker extends BaseOperationWorker {
    /**
     * Passed to the service as operationId when the input data has no operationId.
     */
    private static final int NO_OPERATION_SPECIFIED = -1;// operation id used when the input data has none
    // the class that will receive the result of this work
    private SpecificOperationsWorkerCallBack mCallBack = new SpecificOperationsWorkerCallBack();
    private boolean chainUploader = false;

    public SpecificOperationsWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams, String name, Class service) {
        super(appContext, workerParams, name, service);
        setCallback(mCallBack);
    }
    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        // Read up front so onFinish knows whether to continue with the upload once a result
        // arrives.
        chainUploader = getInputData().getBoolean(Intents.KEY_CHAIN_UPLOADER, false);
        Log.d(MainApplication.OPERATIONS_TAG, mWorkerName + ": startWork()");
        // Checks run in this order: React context, sync chain, task registration, then pending PUT
        // workers. Any failed check returns a retry without starting the service or the timer.
        if (MainApplication.getInstance().isReactContextInitialized()){
            if (MainApplication.getInstance().getWorkScheduler().isRunningSyncWork()) {
                // if there is a sync chain (get sync or put sync) running do not start the worker right now but
                // return a retry so the worker can run after.
                Log.w(MainApplication.OPERATIONS_TAG, mWorkerName + ": startWork(): RETRY: React context is alive but a sync chain is running");
            }else{
                // make sure tasks are also registered before starting the specific operations worker
                if (MainApplication.getInstance().areTasksRegistered()){
                    // if a get specific operations worker is about to start but there is at least one enqueued put specific operations workers
                    // retry till all put specific operations workers are done
                    if (mWorkerName.startsWith(GET_SPECIFIC_OPERATIONS_WORKER_NAME) && MainApplication.getInstance().getWorkScheduler().isPutSpecificOperationsWorkerPending()){
                        Log.w(MainApplication.OPERATIONS_TAG, mWorkerName + ": startWork(): RETRY: a GET specific operations worker is about to start but there is at least one PUT specific operations workers enqueued");
                        return super.retryLaterCallBack();
                    }

                    Log.w(MainApplication.OPERATIONS_TAG, mWorkerName + ": startWork(): START: React context is alive, tasks are registered and NO sync chain is running");
                    // The receiver is registered before the service is started, so a quick result
                    // is not missed.
                    long operationId = getInputData().getLong(Intents.KEY_OPERATION_ID, NO_OPERATION_SPECIFIED);
                    registerReceivers();
                    // This goes into the cached intent, which super.startWork then starts.
                    getServiceIntent().putExtra(Intents.KEY_OPERATION_ID, operationId);
                    return super.startWork();
                }else{
                    Log.w(MainApplication.OPERATIONS_TAG, mWorkerName + ": startWork(): RETRY: React context is alive but task are NOT registered");
                    return super.retryLaterCallBack();
                }
            }
            return super.retryLaterCallBack();// react context is alive but there is a sync chain running; retry later
        }else{
            if (MainApplication.getInstance().isStartingActivity()){
                Log.d(MainApplication.OPERATIONS_TAG, mWorkerName + ": startWork(): RETRY: React context is NOT alive but MainActivity is starting");
                return super.retryLaterCallBack();
            }else{
                // cancel all workers (but keep worker chains enqueued)
                MainApplication.getInstance().getWorkScheduler().cancelAllWorkersButKeepAlive();
                // Here the work has just been cancelled, so the failure result is only a way to
                // end the future.
                if (SharedPreferencesManager.isRunningHiddenRestart()){
                    Log.d(MainApplication.OPERATIONS_TAG, mWorkerName + ": startWork(): FAIL: React context is NOT alive and MainActivity is NOT starting, but app is running HIDDEN restart!");
                    MainApplication.getInstance().restartAppInBackground();
                    return finishWorkAsFailure();
                }
                // If the activity is in the foreground, the app restarts there and the work fails.
                // Otherwise it restarts in the background and the work retries.
                if (MainActivity.RESUMED){
                    Log.w(MainApplication.OPERATIONS_TAG, mWorkerName + ": startWork(): FAIL: React context is NOT alive, MainActivity is NOT starting, app is NOT running HIDDEN restart, but MainActivity is resumed");
                    MainApplication.getInstance().restartAppInForeground();
                    return finishWorkAsFailure();
                }else{
                    Log.w(MainApplication.OPERATIONS_TAG, mWorkerName + ": startWork(): RETRY: React context is NOT alive, MainActivity is NOT starting, app is NOT running HIDDEN restart, and MainActivity is NOT resumed");
                    MainApplication.getInstance().restartAppInBackground();
                    return super.retryLaterCallBack();
                }
            }
        }
    }
    private void registerReceivers(){
        Log.d(MainApplication.OPERATIONS_TAG, mWorkerName + ": registerReceivers()");
        // Only in-process broadcasts sent through LocalBroadcastManager reach this receiver.
        LocalBroadcastManager.getInstance(MainApplication.getInstance()).registerReceiver(mResultReceiver, new IntentFilter(Intents.ACTION_WORKER_RESULT));
    }
    private void unregisterReceivers(){
        Log.d(MainApplication.OPERATIONS_TAG, mWorkerName + ": unregisterReceivers()");
        LocalBroadcastManager.getInstance(MainApplication.getInstance()).unregisterReceiver(mResultReceiver);
    }
    @Override
    protected void handleExpiration() {
        Log.e(MainApplication.OPERATIONS_TAG, mWorkerName + ": handleExpiration(): handling expiration from within worker");
        // deliver a FAILURE result for this work to the result receiver
        Intent intent = new Intent(Intents.ACTION_WORKER_RESULT);
        intent.putExtra(Intents.EXTRA_WORK_ID, getId().toString());
        intent.putExtra(Intents.EXTRA_RESULT, WorkerModule.RESULT_FAILURE);// this work must fail because it never received a response
        mResultReceiver.onReceive(MainApplication.getInstance(), intent);
    }

    @Override
    public void onStopped() {
        Log.d(MainApplication.OPERATIONS_TAG, mWorkerName + ": onStopped()");
        // unregister broadcast receiver(s)
        unregisterReceivers();
        // terminate service and timer
        super.stopExpirationTimerAndService();
        super.onStopped();
    }

    private BroadcastReceiver mResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // filter actions
            if (!Intents.ACTION_WORKER_RESULT.equals(intent.getAction())){
                Log.e(MainApplication.OPERATIONS_TAG, mWorkerName + ": onReceive(): received wrong action inside broadcast for Work Result, cancelling");
                return;
            }
            // filter id
            String workId = intent.getStringExtra(Intents.EXTRA_WORK_ID);
            // All workers listen on the same action, so results for other works are dropped here.
            if (!getId().toString().equals(workId)){
                Log.e(MainApplication.OPERATIONS_TAG, mWorkerName + ": onReceive(): received a result from a different worker(" + workId + ") inside broadcast");
                return;
            }
            // unregister receivers at the start to avoid receiving other callbacks
            unregisterReceivers();
            // A missing extra yields 666. That is none of 0, 1 or -1, so it ends in the default
            // failure branch.
            int result = intent.getIntExtra(Intents.EXTRA_RESULT, WorkerModule.RESULT_UNKNOWN);
            switch (result){
                case WorkerModule.RESULT_SUCCESS:
                    // success
                    Log.i(MainApplication.OPERATIONS_TAG, mWorkerName + ": onReceive(): result code SUCCESS");
                    mCallBack.onFinish(Result.success());
                    break;
                case WorkerModule.RESULT_RETRY:
                    // retry later
                    Log.i(MainApplication.OPERATIONS_TAG, mWorkerName + ": onReceive(): result code RETRY");
                    mCallBack.onFinish(Result.retry());
                    break;
                case WorkerModule.RESULT_FAILURE:
                    // failure (also delivered when the worker expiration timer has expired)
                    Log.i(MainApplication.OPERATIONS_TAG, mWorkerName + ": onReceive(): result code FAILURE");
                    mCallBack.onFinish(Result.failure());
                    break;
                default:
                    // in case of a code that doesn't exist
                    Log.e(MainApplication.OPERATIONS_TAG, mWorkerName + ": onReceive(): result code doesn't exist [" + result + "]");
                    mCallBack.onFinish(Result.failure());
                    break;
            }
        }
    };
    // the class that will receive the work results
    // we use to terminate the service and this worker at the right time
    private class SpecificOperationsWorkerCallBack{
        /**
         * Once expired, the work always fails whatever result came in. The upload continues after
         * the result is set, whatever that result was.
         */
        void onFinish(@NonNull Result result) {
            if (isWorkExpired()){
                // the work timed out before a result arrived
                Log.w(MainApplication.OPERATIONS_TAG, mWorkerName + ": onFinish(): work has expired, shutting down with Failure");
                setResultAndFinishWork(Result.failure());// we finish this worker with a failure
            }else{
                String resultStr;
                if (result instanceof Result.Failure){
                    resultStr = "Failure";
                }else if (result instanceof Result.Retry){
                    resultStr = "Retry";
                }else{
                    resultStr = "Success";
                }
                Log.w(MainApplication.OPERATIONS_TAG, mWorkerName + ": onFinish() work NOT expired, shutting down with " + resultStr);
                setResultAndFinishWork(result);
            }
            if (chainUploader){
                MainApplication.getInstance().getWorkScheduler().continueWithUpload();// certain workers can continue with uploading work
            }
        }
    }
}
