/*
 * Runs one WorkManager job by starting a headless JS service and keeping the job's future open
 * until a subclass calls setResultAndFinishWork. startWork stores the completer, starts the cached
 * service intent, arms an expiration timer and takes the headless task wake lock. If no result
 * arrives in time, the timer thread marks the work expired and calls the subclass's
 * handleExpiration. The completer, expired flag and timer are shared between WorkManager's thread,
 * the Timer thread and whatever delivers the result. retryLaterCallBack and finishWorkAsFailure
 * instead return futures that settle after a short delay on the main looper, without touching the
 * service, timer or stored completer.
 */
package eu.lanmetix.missionplanner.work.workers.base;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.facebook.react.HeadlessJsTaskService;
import com.google.common.util.concurrent.ListenableFuture;

import eu.lanmetix.missionplanner.MainApplication;
import eu.lanmetix.missionplanner.intents.Intents;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseOperationWorker extends ListenableWorker {
    private static final int ONE_SECOND_IN_MS = 1000;
    /**
     * 60 * 1000 = 60000 ms; it is public, and the timer below rounds it to whole seconds and adds
     * one.
     */
    public static final int EXPIRATION_TIME_IN_MS = 60 * ONE_SECOND_IN_MS;
    private static final int RETRY_SYNC_WORK_DELAY_MS = ONE_SECOND_IN_MS / 4;
    /**
     * 250 + 100 = 350 ms for specific operations workers, versus 250 ms for sync workers.
     */
    private static final int RETRY_SPECIFIC_OPERATIONS_WORK_DELAY_MS = (ONE_SECOND_IN_MS / 4) + 100;
    private static final int FINISH_SYNC_WORK_DELAY_MS = ONE_SECOND_IN_MS / 4;
    private static final int FINISH_SPECIFIC_OPERATIONS_WORK_DELAY_MS = (ONE_SECOND_IN_MS / 4) + 100;
    protected static final String GET_SYNC_WORKER_NAME = "GetSyncWorker";
    protected static final String PUT_SYNC_WORKER_NAME = "PutSyncWorker";
    protected static final String GET_SPECIFIC_OPERATIONS_WORKER_NAME = "GetSpecificOperationsWorker";
    protected static final String PUT_SPECIFIC_OPERATIONS_WORKER_NAME = "PutSpecificOperationsWorker";
    /**
     * Written from the Timer thread. Nothing in this class resets it, so once the timer fires the
     * instance stays expired.
     */
    private boolean mIsWorkExpired = false;
    private Timer mExpirationTimer;
    String mWorkerName;
    /**
     * Null until startWork's resolver runs; setResultAndFinishWork only logs an error in that
     * case.
     */
    private CallbackToFutureAdapter.Completer<ListenableWorker.Result> mCompleter;
    private final Class mServiceClass;
    private Intent mServiceIntent;
    private Object mCallBack;
    BaseOperationWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams, String name, Class service){
        super(appContext, workerParams);
        // Produces e.g. "GetSyncWorker[<work uuid>]"; the startsWith checks on the worker name
        // prefixes depend on this format.
        mWorkerName = name + "[" + getId().toString() + "]";
        mServiceClass = service;
        Log.d(MainApplication.OPERATIONS_TAG, mWorkerName + ": creating... ");
    }

    /**
     * The intent is built once and cached, so extras a subclass adds before calling
     * super.startWork travel with the intent that is actually started. The work id extra lets the
     * service tag its results for this worker.
     */
    Intent getServiceIntent(){
        if (mServiceIntent == null) {
            Log.v(MainApplication.HLJS_SERVICE_TAG, mWorkerName + ": getServiceIntent(): creating service intent");
            mServiceIntent = new Intent(MainApplication.getInstance(), mServiceClass);
            mServiceIntent.putExtra(Intents.EXTRA_WORK_ID, getId().toString());
        }
        Log.v(MainApplication.HLJS_SERVICE_TAG, mWorkerName + ": getServiceIntent(): returning service intent");
        return mServiceIntent;
    }
    /**
     * Whatever is stored here is returned from attachCompleter, which CallbackToFutureAdapter uses
     * only to describe the future. It must be set before startWork to show up there.
     */
    void setCallback(Object callBack){
        mCallBack = callBack;
    }
    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        Log.v(MainApplication.OPERATIONS_TAG, mWorkerName + ": startWork()");
        return CallbackToFutureAdapter.getFuture(new CallbackToFutureAdapter.Resolver<Result>() {
            @Nullable
            @Override
            public Object attachCompleter(@NonNull CallbackToFutureAdapter.Completer<Result> completer) {
                // Stored before the service starts, so a result delivered quickly still finds a
                // completer.
                mCompleter = completer;
                Intent serviceIntent = getServiceIntent();
                Log.d(MainApplication.HLJS_SERVICE_TAG, mWorkerName + ": startWork(): starting service...");
                MainApplication.getInstance().startService(serviceIntent);
                startExpirationTimer();
                // Held by the headless JS service machinery so the device stays awake while the
                // task runs.
                HeadlessJsTaskService.acquireWakeLockNow(MainApplication.getInstance());
                return mCallBack;
            }
        });
    }

    private void startExpirationTimer() {
        // Cancels any timer left from an earlier start, so at most one timer is live per worker.
        stopExpirationTimer();
        // 60000 / 1000 + 1 = 61, so the task is scheduled 61000 ms after startWork.
        final int expirationTimerDurationS = (BaseOperationWorker.EXPIRATION_TIME_IN_MS / ONE_SECOND_IN_MS) + 1;
        Log.d(MainApplication.HLJS_SERVICE_TAG, mWorkerName + ": startExpirationTimer(): " + expirationTimerDurationS + " sec");
        mExpirationTimer = new Timer();
        mExpirationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.w(MainApplication.HLJS_SERVICE_TAG, mWorkerName + ": marking work as expired");
                mIsWorkExpired = true;// on expiration time, mark work as expired
                // Runs on the Timer's own thread: cancelling from inside the task lets this run
                // finish, and clears the field before the subclass reacts.
                stopExpirationTimer();// stop expiration timer after timeout
                handleExpiration(); // let child class handle the expiration
            }
        }, ((int)expirationTimerDurationS) * ONE_SECOND_IN_MS);
    }
    protected abstract void handleExpiration(); // let child class handle the expiration

    private void stopExpirationTimer() {
        if (mExpirationTimer != null) {
            Log.d(MainApplication.HLJS_SERVICE_TAG, mWorkerName + ": stopExpirationTimer()");
            mExpirationTimer.cancel();
            mExpirationTimer.purge();
            mExpirationTimer = null;
        }
    }
    // check if expiration time timer timed out
    boolean isWorkExpired() {
        return mIsWorkExpired;
    }

    @Override
    public void onStopped() {
        Log.w(MainApplication.OPERATIONS_TAG, mWorkerName + ": onStopped()");
        super.onStopped();
    }

    /**
     * Stops the timer and service before completing the future, so a late expiration cannot fire
     * after the result is set. The result name is used only for the log; anything that is neither
     * Failure nor Retry is logged as Success.
     */
    void setResultAndFinishWork(@NonNull Result result) {
        stopExpirationTimerAndService();// before finishing work, terminate expiration timer and service
        if (mCompleter != null){
            String resultStr;
            if (result instanceof Result.Failure){
                resultStr = "Failure";
            }else if (result instanceof Result.Retry){
                resultStr = "Retry";
            }else{
                resultStr = "Success";
            }
            Log.d(MainApplication.OPERATIONS_TAG, mWorkerName + ": setResultAndFinishWork(): " + resultStr);
            mCompleter.set(result);
        }else{
            Log.e(MainApplication.OPERATIONS_TAG, mWorkerName + ": setResultAndFinishWork(): ERROR: Tried to set result on completer, but is not initialized yet, shouldn't happen!");
        }
    }
    void stopExpirationTimerAndService(){
        stopExpirationTimer();
        Log.d(MainApplication.HLJS_SERVICE_TAG, mWorkerName + ": stopExpirationTimerAndService(): stopping service " + mServiceClass.getSimpleName());
        // A fresh intent without extras is enough, because stopService matches the service by its
        // component class.
        MainApplication.getInstance().stopService(new Intent(MainApplication.getInstance(), mServiceClass));
    }
    protected interface IDelayedCallBack{
        void onFinish(@NonNull Result result);
    }
    /**
     * Returns a separate future that resolves with Result.retry() after 250 ms, or 350 ms for
     * either specific operations name prefix. No service or timer is started, and mCompleter is
     * left unchanged.
     */
    ListenableFuture<Result> retryLaterCallBack() {
        return CallbackToFutureAdapter.getFuture(new CallbackToFutureAdapter.Resolver<Result>() {
            @Nullable
            @Override
            public Object attachCompleter(@NonNull CallbackToFutureAdapter.Completer<Result> completer) {
                final IDelayedCallBack callback = new IDelayedCallBack() {
                    @Override
                    public void onFinish(@NonNull Result result) {
                        Log.d(MainApplication.OPERATIONS_TAG, mWorkerName + ": retryLaterCallBack(): terminating with a retry because there is another network worker running at the moment!");
                        completer.set(result);
                    }
                };
                int delay = RETRY_SYNC_WORK_DELAY_MS;
                if (mWorkerName.startsWith(PUT_SPECIFIC_OPERATIONS_WORKER_NAME) || mWorkerName.startsWith(GET_SPECIFIC_OPERATIONS_WORKER_NAME)){
                    // specific operations workers wait a little longer than sync workers before retrying
                    delay = RETRY_SPECIFIC_OPERATIONS_WORK_DELAY_MS;
                }
                // Posting to the main looper delays completion without blocking the thread
                // WorkManager called startWork on.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinish(Result.retry());
                    }
                }, delay);
                return callback;
            }
        });
    }
    /**
     * Same delayed shape as retryLaterCallBack, with 250 or 350 ms chosen by the same name
     * prefixes. The callback sets Result.failure() whatever result it is passed.
     */
    ListenableFuture<Result> finishWorkAsFailure() {
        return CallbackToFutureAdapter.getFuture(new CallbackToFutureAdapter.Resolver<Result>() {
            @Nullable
            @Override
            public Object attachCompleter(@NonNull CallbackToFutureAdapter.Completer<Result> completer) {
                final IDelayedCallBack callback = new IDelayedCallBack() {
                    @Override
                    public void onFinish(@NonNull Result result) {
                        Log.d(MainApplication.OPERATIONS_TAG, mWorkerName + ": finishWorkAsFailure(): terminating with a Failure (but the work was cancelled so it will be ignored)");
                        completer.set(Result.failure());
                    }
                };
                int delay = FINISH_SYNC_WORK_DELAY_MS;
                if (mWorkerName.startsWith(PUT_SPECIFIC_OPERATIONS_WORKER_NAME) || mWorkerName.startsWith(GET_SPECIFIC_OPERATIONS_WORKER_NAME)){
                    // specific operations workers wait a little longer than sync workers before finishing
                    delay = FINISH_SPECIFIC_OPERATIONS_WORK_DELAY_MS;
                }
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinish(Result.failure());
                    }
                }, delay);
                return callback;
            }
        });
    }
}
