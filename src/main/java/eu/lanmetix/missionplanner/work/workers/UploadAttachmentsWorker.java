/*
 * Starts the headless task service UploadAttachmentsTaskService and keeps the WorkManager result
 * pending until that task reports back. startWork registers a local broadcast receiver. If the
 * React context and its tasks are ready, it then starts the service with this worker's id, takes a
 * wake lock and starts an expiration timer; otherwise it ends at once with retry or failure. The
 * outcome arrives in one of three ways: an ACTION_WORKER_RESULT broadcast carrying the same id,
 * the timer firing, or onStopped. Each of these ends in finishWork, which stops the timer and the
 * service, unregisters the receiver and sets the completer.
 */
package eu.lanmetix.missionplanner.work.workers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.facebook.react.HeadlessJsTaskService;
import com.google.common.util.concurrent.ListenableFuture;

import eu.lanmetix.missionplanner.MainApplication;
import eu.lanmetix.missionplanner.headlessjs.UploadAttachmentsTaskService;
import eu.lanmetix.missionplanner.intents.Intents;
import eu.lanmetix.missionplanner.modules.WorkerModule;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends ListenableWorker rather than Worker because the result is produced later by another
 * component. The fields are written in startWork and read by the receiver, the timer thread and
 * onStopped.
 */
public class UploadAttachmentsWorker extends ListenableWorker {

    private static final String TAG = "UploadAttachmentsWorker";

    /**
     * This is 120000 ms. The timer actually waits one second longer, 121000 ms, and its log prints
     * 120000 / 1000 + 1 = 121 seconds.
     */
    public static final int EXPIRATION_TIME_IN_MS = 2 * 60 * 1000; //2 minutes

    /**
     * Non-null only between startExpirationTimer and stopExpirationTimer. Each Timer runs its task
     * on its own background thread, and that task calls finishWork.
     */
    private Timer mExpirationTimer;
    /**
     * WorkManager's UUID for this worker, as a string. It is sent to the service as EXTRA_WORK_ID
     * and compared against every result broadcast, so results meant for other workers are ignored.
     */
    private String mInternalWorkId;
    /**
     * Assigned inside attachCompleter before any path can reach finishWork. finishWork uses it
     * without a null check, so the assignment has to come first.
     */
    private CallbackToFutureAdapter.Completer<Result> mCompleter;

    public UploadAttachmentsWorker(@NonNull Context appContext, @NonNull WorkerParameters params) {
        super(appContext, params);
        mInternalWorkId = getId().toString();
        Log.d(MainApplication.OPERATIONS_TAG, "UploadAttachmentsWorker: creating worker... ");
    }

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        Log.d(MainApplication.OPERATIONS_TAG, "UploadAttachmentsWorker: startWork()");

        /* Register receivers */
        registerReceivers();

        return CallbackToFutureAdapter.getFuture(new CallbackToFutureAdapter.Resolver<Result>() {
            /**
             * Implementations must use the {@link CallbackToFutureAdapter.Completer} object to set a
             * completion state. The result is derived from a call to {@code set...} on the Completer.
             * Calling one of the {@code set...} methods is only allowed once, and once set, cannot be
             * changed.
             *
             * @param completer A {@code completer} object used to attach the
             *                  completion callback to the {@code future}.
             * @return An arbitrary return value for debugging purposes like the class name or the
             * parameters of the computation. The returned value does not affect the result.
             */
            @Nullable
            @Override
            public Object attachCompleter(@NonNull CallbackToFutureAdapter.Completer<Result> completer) {
                // Stored so that the receiver, the timer and onStopped can all complete this same
                // future later.
                mCompleter = completer;

                if (MainApplication.getInstance().isReactContextInitialized()) {
                    if (MainApplication.getInstance().areTasksRegistered()) {
                        Log.d(MainApplication.OPERATIONS_TAG, "UploadAttachmentsWorker: " +
                                "startWork():START: React context is still alive and tasks " +
                                "are registered");

                        Log.d(TAG, "Starting service... (working id " + mInternalWorkId + ")");
                        Intent intent = new Intent(MainApplication.getInstance(), UploadAttachmentsTaskService.class);
                        // The service has to send this id back in its result broadcast; otherwise
                        // the receiver discards the result.
                        intent.putExtra(Intents.EXTRA_WORK_ID, mInternalWorkId);
                        MainApplication.getInstance().startService(intent);

                        /* Safety: if for some reason the service did not finish */
                        startExpirationTimer();

                        /* To keep time to launch React Native Tasks */
                        HeadlessJsTaskService.acquireWakeLockNow(MainApplication.getInstance());
                    } else {
                        Log.w(MainApplication.OPERATIONS_TAG, "UploadAttachmentsWorker: " +
                                "startWork(): RETRY: React context is alive but task are NOT " +
                                "registered");
                        // Both early-exit paths unregister the receiver that startWork registered
                        // before they set the result, because no service was started that could
                        // answer it.
                        unregisterReceivers();
                        mCompleter.set(Result.retry());
                    }
                } else {
                    Log.w(MainApplication.OPERATIONS_TAG, "UploadAttachmentsWorker: " +
                            "startWork(): FAILURE: React context is NOT alive, cancelling all " +
                            "the work!");

                    /* Nothing we don't have react context alive, cancel all workers */
                    MainApplication.getInstance().getWorkScheduler().cancelAllWorkersButKeepAlive();
                    unregisterReceivers();
                    mCompleter.set(Result.failure());
                }

                // The returned object only labels the future for debugging and has no effect on
                // the result.
                return mCompleter;
            }
        });
    }

    /**
     * Called when WorkManager stops or cancels the work. Routing through finishWork tears down the
     * timer, the service and the receiver, so none of them outlives the stopped worker.
     */
    @Override
    public void onStopped() {
        Log.d(TAG, "Worker stopped");
        Log.d(MainApplication.OPERATIONS_TAG, "UploadAttachmentsWorker: onStopped()");
        finishWork(Result.success());
        super.onStopped();
    }

    /************************************* RECEIVERS ******************************************/

    /* Receivers */
    private void registerReceivers() {
        Log.d(MainApplication.OPERATIONS_TAG, "UploadAttachmentsWorker: registerReceivers()");
        LocalBroadcastManager.getInstance(MainApplication.getInstance())
                .registerReceiver(mResultReceiver, new IntentFilter(Intents.ACTION_WORKER_RESULT));
    }

    private void unregisterReceivers() {
        Log.d(MainApplication.OPERATIONS_TAG, "UploadAttachmentsWorker: unregisterReceivers()");
        LocalBroadcastManager.getInstance(MainApplication.getInstance()).unregisterReceiver(mResultReceiver);
    }

    /**
     * Created together with the worker object, so it already exists when registerReceivers runs in
     * startWork.
     */
    private BroadcastReceiver mResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent filter already limits delivery to ACTION_WORKER_RESULT, so this check
            // only guards against a mismatched intent.
            if (!Intents.ACTION_WORKER_RESULT.equals(intent.getAction())) {
                Log.e(MainApplication.OPERATIONS_TAG, "UploadAttachmentsWorker: onReceive(): " +
                        "received wrong action inside broadcast, cancelling");
                return;
            }
            String workId = intent.getStringExtra(Intents.EXTRA_WORK_ID);
            // mInternalWorkId is the receiver of equals, so a null workId returns false instead of
            // throwing. A missing id, or another worker's id, leaves this run waiting.
            if (!mInternalWorkId.equals(workId)) {
                Log.e(MainApplication.OPERATIONS_TAG, "UploadAttachmentsWorker: onReceive(): " +
                        "received a result from a different worker(" + workId + ") inside " +
                        "broadcast (" + mInternalWorkId+")");
                return;
            }

            // A missing result extra reads as RESULT_UNKNOWN and falls through to the last branch.
            // For example, a broadcast carrying only the work id logs an unsupported code and
            // leaves the timer running.
            int resultCode = intent.getIntExtra(Intents.EXTRA_RESULT, WorkerModule.RESULT_UNKNOWN);
            if (resultCode == WorkerModule.RESULT_SUCCESS) {
                Log.i(MainApplication.OPERATIONS_TAG, "UploadAttachmentsWorker: onReceive(): " +
                        "got result code SUCCESS");
                finishWork(Result.success());
            } else if (resultCode == WorkerModule.RESULT_RETRY) {
                Log.i(MainApplication.OPERATIONS_TAG, "UploadAttachmentsWorker: onReceive(): " +
                        "got result code RETRY");
                finishWork(Result.retry());
            } else if (resultCode == WorkerModule.RESULT_WAIT) {
                // WAIT completes nothing, so the future stays pending until a later broadcast,
                // onStopped or the expiry timer finishes it.
                Log.d(TAG, "Wait, the task was already started");
            } else if (resultCode == WorkerModule.RESULT_FAILURE) {
                Log.i(MainApplication.OPERATIONS_TAG, "UploadAttachmentsWorker: onReceive(): " +
                        "got result code FAILURE");
                // FAILURE is reported to WorkManager as success, so this request is not retried.
                finishWork(Result.success());
            } else {
                // Unknown codes are only logged; the run keeps waiting for one of the other routes
                // to finish it.
                Log.e(MainApplication.OPERATIONS_TAG, "UploadAttachmentsWorker: onReceive(): " +
                        "got a result code which is not supported [" + resultCode + "]");
            }
        }
    };

    /************************************* EXPIRATION ******************************************/


    private void startExpirationTimer() {
        // Cancelling any earlier timer first ensures that at most one expiry task is pending for
        // this worker.
        stopExpirationTimer();

        Log.d(MainApplication.HLJS_SERVICE_TAG, "UploadAttachmentsWorker: startExpirationTimer(): " +
                (UploadAttachmentsWorker.EXPIRATION_TIME_IN_MS / 1000 + 1) + "sec");
        mExpirationTimer = new Timer();
        mExpirationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.w(MainApplication.HLJS_SERVICE_TAG, "UploadAttachmentsWorker: startExpirationTimer(): " +
                        "service has expired");
                // Expiry reports success, so a service that never answers does not cause
                // WorkManager to rerun the work.
                finishWork(Result.success());
            }
        }, EXPIRATION_TIME_IN_MS + 1000);
    }

    private void stopExpirationTimer() {
        if (mExpirationTimer != null) {
            Log.d(MainApplication.HLJS_SERVICE_TAG, "UploadAttachmentsWorker:stopExpirationTimer()");
            // cancel drops the pending task and ends the Timer's thread, and purge clears
            // cancelled tasks from its queue. Setting the field to null lets a later start or a
            // second stop see that no timer exists.
            mExpirationTimer.cancel();
            mExpirationTimer.purge();
            mExpirationTimer = null;
        }
    }

    /************************************* HELPERS ******************************************/


    private void finishWork(@NonNull Result result) {

        // The Result subclass is checked only to pick a log label; any result that is neither
        // Failure nor Retry is logged as SUCCESS.
        Log.w(MainApplication.OPERATIONS_TAG, "UploadAttachmentsWorker: finishWork(): " +
                "stop and set result to " + (result instanceof Result.Failure ? "FAILURE" :
                result instanceof Result.Retry ? "RETRY" : "SUCCESS"));

        // Teardown comes before the result is set, so that by the time WorkManager sees
        // completion, no timer, service or receiver from this run remains.
        stopExpirationTimer();

        // A new explicit intent is enough to name the service for stopService; the work-id extra
        // is not needed.
        Intent intent = new Intent(MainApplication.getInstance(), UploadAttachmentsTaskService.class);
        MainApplication.getInstance().stopService(intent);

        unregisterReceivers();

        // finishWork can run more than once, for example a SUCCESS broadcast followed by
        // onStopped. Because the completer can only be set once, it keeps the first result.
        mCompleter.set(result);
    }
}
