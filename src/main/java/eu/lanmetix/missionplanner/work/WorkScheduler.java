/*
 * Schedules and inspects the app's background sync and attachment-upload work through WorkManager.
 * Every request is filed under a fixed unique name. startSync keeps a periodic keep-alive request
 * going. continueSyncAfterKeepAliveSuccess queues a PUT-then-GET sync chain, continueWithUpload
 * queues an upload, and startSpecificPuts/startSpecificGets queue delayed one-time requests
 * carrying an operation id. The query and cancel helpers look work up by those unique names and
 * block on WorkManager's future. All scheduling state lives in WorkManager, not in this object.
 */
package eu.lanmetix.missionplanner.work;

import android.content.Context;
import android.util.Log;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.common.util.concurrent.ListenableFuture;

import eu.lanmetix.missionplanner.MainApplication;
import eu.lanmetix.missionplanner.intents.Intents;
import eu.lanmetix.missionplanner.work.workers.GetSpecificOperationsWorker;
import eu.lanmetix.missionplanner.work.workers.GetSyncWorker;
import eu.lanmetix.missionplanner.work.workers.KeepAliveWorker;
import eu.lanmetix.missionplanner.work.workers.PutSpecificOperationsWorker;
import eu.lanmetix.missionplanner.work.workers.PutSyncWorker;
import eu.lanmetix.missionplanner.work.workers.UploadAttachmentsWorker;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class WorkScheduler {
    /**
     * Base delay for linear backoff on specific-operation retries; with LINEAR the wait grows by
     * this amount per attempt, e.g. about 15 s, 30 s, 45 s.
     */
    private static final long RETRY_SPECIFIC_OPERATIONS_IN_MS = 15000L;
    /**
     * Linear backoff base for both sync chain requests; 10 s is WorkManager's minimum backoff, so
     * a smaller value would be raised to it.
     */
    private static final long RETRY_SYNC_IN_MS = 10000L;
    private static final long RETRY_UPLOAD_IN_MS = 10000L;
    /**
     * Initial delay, in seconds, before a specific PUT or GET request becomes eligible to run.
     */
    private static final long START_DELAY_SPECIFIC_OPERATIONS_IN_SECONDS = 2L;
    public static final String TAG = "WorkScheduler";
    /**
     * Process-wide WorkManager handle; separate WorkScheduler instances therefore see and change
     * the same enqueued work.
     */
    private final WorkManager mWorkManager;

    /**
     * Selects the worker class, the PUT/GET tag and the unique name in startSpecificOperations.
     */
    private enum OperationType {
        PUT,
        GET
    }

    /**
     * Each unique name identifies one sequence of work; the enqueue policies, state queries and
     * cancellations in this class all key on these strings, so they must stay stable between runs
     * for persisted work to be found.
     */
    private static class UniqueWorkNames {
        private static final String SYNC_KEEP_ALIVE_WORKER = "syncKeepAliveWorker";
        private static final String SYNC_CHAIN_WORKER = "syncChainWorker";
        private static final String PUT_SPECIFIC_OPERATIONS_WORKER = "putSpecificOperationsWorker";
        private static final String GET_SPECIFIC_OPERATIONS_WORKER = "getSpecificOperationsWorker";
        private static final String UPLOAD_WORKER = "uploadWorker";
    }

    /**
     * Tags are attached for identification, but only isPutSpecificOperationsWorkerPending filters
     * on one; all other lookups go by unique name.
     */
    private static class WorkRequestTags {
        private static final String SYNC = "sync";
        private static final String KEEP_ALIVE = "keepAlive";
        private static final String PUT = "put";
        private static final String GET = "get";
        private static final String SPECIFIC_OPERATIONS = "specificOperations";
        private static final String UPLOAD = "upload";
    }

    public WorkScheduler(Context context) {
        mWorkManager = WorkManager.getInstance(context);
    }

    /**
     * REPLACE cancels any existing keep-alive periodic request and enqueues a fresh one, so each
     * call restarts the 15-minute cycle.
     */
    public void startSync() {

        Log.d(MainApplication.LIFE_CYCLE_TAG, "WorkScheduler: startSync(): scheduling a periodic KeepAliveWorker (SYNC)");

        MainApplication.getInstance().hasGooglePlayServices();

        // periodic work with the minimum interval of 15 min
        PeriodicWorkRequest keepAlivePeriodicWorkRequest = new PeriodicWorkRequest.Builder(KeepAliveWorker.class, 15, TimeUnit.MINUTES)
                .addTag(WorkRequestTags.SYNC)
                .addTag(WorkRequestTags.KEEP_ALIVE)
                .setConstraints(new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build())
                .build();

        // this KeepAliveWorker is a PeriodicWorkRequest
        mWorkManager.enqueueUniquePeriodicWork(UniqueWorkNames.SYNC_KEEP_ALIVE_WORKER,
                ExistingPeriodicWorkPolicy.REPLACE,
                keepAlivePeriodicWorkRequest);
    }

    /**
     * Builds the GET request first but enqueues PUT as the head of the chain, so GET starts only
     * after PUT succeeds; if PUT fails or is cancelled, WorkManager ends GET the same way. Both
     * retry with a 10 s linear backoff and need a network connection.
     */
    public void continueSyncAfterKeepAliveSuccess() {

        Log.d(MainApplication.OPERATIONS_TAG, "WorkScheduler: continueSyncAfterKeepAliveSuccess(): scheduling (PUT -> GET)");

        // GET

        OneTimeWorkRequest getSyncOneTimeWorkRequest = new OneTimeWorkRequest.Builder(GetSyncWorker.class)
                .addTag(WorkRequestTags.SYNC)
                .addTag(WorkRequestTags.GET)
                .setConstraints(new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build())
                .setBackoffCriteria(BackoffPolicy.LINEAR, RETRY_SYNC_IN_MS, TimeUnit.MILLISECONDS)
                .build();

        // PUT

        OneTimeWorkRequest putSyncOneTimeWorkRequest = new OneTimeWorkRequest.Builder(PutSyncWorker.class)
                .addTag(WorkRequestTags.SYNC)
                .addTag(WorkRequestTags.PUT)
                .setConstraints(new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build())
                .setBackoffCriteria(BackoffPolicy.LINEAR, RETRY_SYNC_IN_MS, TimeUnit.MILLISECONDS)
                .build();

        // NOTE: PUT -> GET

        // sync chain worker

        mWorkManager
                .beginUniqueWork(UniqueWorkNames.SYNC_CHAIN_WORKER, ExistingWorkPolicy.KEEP, putSyncOneTimeWorkRequest)
                .then(getSyncOneTimeWorkRequest)
                .enqueue();

    }

    /**
     * Upload work is not in the sync chain and is not covered by cancelAllWorkersButKeepAlive or
     * printPendingWorkers; only cancelAllWork cancels it.
     */
    public void continueWithUpload() {

        Log.d(MainApplication.OPERATIONS_TAG, "WorkScheduler: continueWithUpload(): scheduling (UPLOADER)");

        OneTimeWorkRequest uploadAttachmentsWorkRequest = new OneTimeWorkRequest.Builder(UploadAttachmentsWorker.class)
                .addTag(WorkRequestTags.UPLOAD)
                .setBackoffCriteria(BackoffPolicy.LINEAR, RETRY_UPLOAD_IN_MS, TimeUnit.MILLISECONDS)
                .setConstraints(new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build())
                .build();

        // KEEP ignores this request while an earlier unfinished upload is pending or running.
        mWorkManager.enqueueUniqueWork(UniqueWorkNames.UPLOAD_WORKER, ExistingWorkPolicy.KEEP, uploadAttachmentsWorkRequest);
    }

    /**
     * chainUploader is handed to the worker through its input data.
     */
    public void startSpecificPuts(long operationId, boolean chainUploader) {
        startSpecificOperations(operationId, OperationType.PUT, chainUploader);
    }

    public void startSpecificGets(long operationId) {
        // GET requests always pass false for the uploader flag.
        startSpecificOperations(operationId, OperationType.GET, false);
    }

    /**
     * Builds a delayed, network-constrained request for PUT or GET. It then enqueues the request
     * under that type's unique name with a policy derived from the name's current work states.
     */
    private void startSpecificOperations(long operationId, OperationType operationType, boolean chainUploader) {

        Log.d(MainApplication.OPERATIONS_TAG, "WorkScheduler: startSpecificOperations(): scheduling specific " + (operationType == OperationType.PUT ? "puts" : "gets") + " for all operations until " +  operationId);

        // The worker reads these values under the Intents keys, so the key constants and their
        // types must match on both sides.
        Data requestInput = new Data.Builder()
                .putLong(Intents.KEY_OPERATION_ID, operationId)
                .putBoolean(Intents.KEY_CHAIN_UPLOADER, chainUploader)
                .build();

        OneTimeWorkRequest operationSpecificOneTimeWorkRequest = new OneTimeWorkRequest.Builder(operationType == OperationType.PUT ? PutSpecificOperationsWorker.class : GetSpecificOperationsWorker.class)
                .addTag(WorkRequestTags.SPECIFIC_OPERATIONS)
                .addTag(operationType == OperationType.PUT ? WorkRequestTags.PUT : WorkRequestTags.GET)
                .setBackoffCriteria(BackoffPolicy.LINEAR, RETRY_SPECIFIC_OPERATIONS_IN_MS, TimeUnit.MILLISECONDS)
                .setConstraints(new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build())
                .setInputData(requestInput)
                .setInitialDelay(START_DELAY_SPECIFIC_OPERATIONS_IN_SECONDS, TimeUnit.SECONDS)
                .build();

        // The policy lookup uses the same unique name as the enqueue, written with the inverted
        // condition; PUT still maps to the PUT name and GET to the GET name.
        mWorkManager.enqueueUniqueWork(
                operationType == OperationType.PUT ? UniqueWorkNames.PUT_SPECIFIC_OPERATIONS_WORKER : UniqueWorkNames.GET_SPECIFIC_OPERATIONS_WORKER,
                getWorkPolicyForSpecificOperationsWorkRequest(operationType != OperationType.PUT ? UniqueWorkNames.GET_SPECIFIC_OPERATIONS_WORKER : UniqueWorkNames.PUT_SPECIFIC_OPERATIONS_WORKER),
                operationSpecificOneTimeWorkRequest);
    }

    /**
     * True when any request of the sync chain is RUNNING; the call blocks until WorkManager
     * answers.
     */
    public boolean isRunningSyncWork() {
        String workName = UniqueWorkNames.SYNC_CHAIN_WORKER;
        return isRunningWork(workName);
    }

    /**
     * Checks only ENQUEUED, so while PUT is running and GET waits as BLOCKED behind it, this
     * returns false.
     */
    public boolean isEnqueuedSyncWorker() {
        String workName = UniqueWorkNames.SYNC_CHAIN_WORKER;
        return isEnqueuedWork(workName);
    }

    /**
     * Short-circuits: the GET name is queried only when no PUT work is running.
     */
    public boolean isRunningSpecificOperationsWorker() {
        return isRunningWork(UniqueWorkNames.PUT_SPECIFIC_OPERATIONS_WORKER) || isRunningWork(UniqueWorkNames.GET_SPECIFIC_OPERATIONS_WORKER);
    }

    public boolean isEnqueuedSpecificOperationsWorker() {
        return isEnqueuedWork(UniqueWorkNames.PUT_SPECIFIC_OPERATIONS_WORKER) ||
                isEnqueuedWork(UniqueWorkNames.GET_SPECIFIC_OPERATIONS_WORKER);
    }

    /**
     * Cancels each WorkInfo recorded under the unique name by its id, whatever its state. If
     * fetching the list fails, the error is only logged and nothing is cancelled.
     */
    private void cancelWorkersById(String workerUniqueName) {
        ListenableFuture<List<WorkInfo>> requestFuture = mWorkManager.getWorkInfosForUniqueWork(workerUniqueName);
        try {
            List<WorkInfo> workInfos = requestFuture.get();
            for (WorkInfo workInfo : workInfos) {
                Log.v(MainApplication.OPERATIONS_TAG, "WorkScheduler: cancelWorkersById(): " + workInfo.getId() + " [" + Arrays.toString(workInfo.getTags().toArray()) + "] " + workInfo.getState());
                mWorkManager.cancelWorkById(workInfo.getId());
            }
        } catch (ExecutionException | InterruptedException e) {
            Log.e(TAG, "cancelWorkersById(): error getting WorkInfo: " + e.getMessage());
        }
    }

    /**
     * Leaves the periodic keep-alive and the upload work in place, so keep-alive can later start a
     * new sync chain.
     */
    public  void cancelAllWorkersButKeepAlive() {
        cancelSyncWorkers();
        cancelSpecificOperationsWorkers();
    }

    /**
     * Cancels all of the app's WorkManager work, including the keep-alive, uploads and any work
     * not scheduled by this class.
     */
    public void cancelAllWork() {
        Log.d(MainApplication.LIFE_CYCLE_TAG, "WorkScheduler: cancelAllWork()");
        mWorkManager.cancelAllWork();
    }

    private void cancelSyncWorkers() {
        Log.d(MainApplication.OPERATIONS_TAG, "WorkScheduler: cancelSyncWorkers()");
        cancelWorkersById(UniqueWorkNames.SYNC_CHAIN_WORKER);
    }

    public void cancelSpecificOperationsWorkers() {
        Log.d(MainApplication.OPERATIONS_TAG, "WorkScheduler: cancelSpecificOperationsWorkers()");
        cancelWorkersById(UniqueWorkNames.PUT_SPECIFIC_OPERATIONS_WORKER);
        cancelWorkersById(UniqueWorkNames.GET_SPECIFIC_OPERATIONS_WORKER);
    }

    /**
     * Returns true on the first ENQUEUED entry. An empty list, only other states, or a failed
     * lookup all give false.
     */
    private boolean isEnqueuedWork(String uniqueWorkName) {
        ListenableFuture<List<WorkInfo>> requestFuture = mWorkManager.getWorkInfosForUniqueWork(uniqueWorkName);
        try {
            List<WorkInfo> workInfos = requestFuture.get();
            for (WorkInfo workInfo : workInfos) {
                if (workInfo.getState() == WorkInfo.State.ENQUEUED) {
                    Log.d(MainApplication.OPERATIONS_TAG, "WorkScheduler: isEnqueuedWork(): " + uniqueWorkName);
                    return true;
                }
            }
        } catch (ExecutionException | InterruptedException e) {
            Log.e(TAG, "isEnqueuedWork(): Error getting WorkInfo: " + e.getMessage());
        }
        return false;
    }

    /**
     * Same scan as isEnqueuedWork, but it matches RUNNING; failures are logged and reported as not
     * running.
     */
    private boolean isRunningWork(String uniqueWorkName) {
        ListenableFuture<List<WorkInfo>> requestFuture = mWorkManager.getWorkInfosForUniqueWork(uniqueWorkName);
        try {
            List<WorkInfo> workInfos = requestFuture.get();
            for (WorkInfo workInfo : workInfos) {
                if (workInfo.getState() == WorkInfo.State.RUNNING) {
                    Log.d(TAG, "Running unique work [" + uniqueWorkName + "]");
                    Log.d(MainApplication.OPERATIONS_TAG, "WorkScheduler: isRunningWork(): " + uniqueWorkName);
                    return true;
                }
            }
        } catch (ExecutionException | InterruptedException e) {
            Log.e(TAG, "isRunningWork(): Error getting WorkInfo: " + e.getMessage());
        }
        return false;
    }

    /**
     * Pending means ENQUEUED or BLOCKED; BLOCKED arises when APPEND placed a request behind
     * unfinished PUT work. The entry must also carry the put tag.
     */
    public boolean isPutSpecificOperationsWorkerPending() {
        ListenableFuture<List<WorkInfo>> requestFuture = mWorkManager.getWorkInfosForUniqueWork(UniqueWorkNames.PUT_SPECIFIC_OPERATIONS_WORKER);
        try {
            List<WorkInfo> workInfos = requestFuture.get();
            for (WorkInfo workInfo : workInfos) {
                if ((workInfo.getState() == WorkInfo.State.ENQUEUED || workInfo.getState() == WorkInfo.State.BLOCKED) && workInfo.getTags().contains(WorkRequestTags.PUT)) {
                    Log.d(MainApplication.OPERATIONS_TAG, "WorkScheduler: isPutSpecificOperationsWorkerPending(): got info: " + workInfo.getId() + " [" + Arrays.toString(workInfo.getTags().toArray()) + "] " + workInfo.getState());
                    return true;
                }
            }
        } catch (ExecutionException | InterruptedException e) {
            Log.e(TAG, "isPutSpecificOperationsWorkerPending(): Error getting WorkInfo: " + e.getMessage());
        }
        return false;
    }

    /**
     * Logs the keep-alive, sync chain and both specific-operation names; upload work is not
     * listed.
     */
    public void printPendingWorkers() {
        printWorkers(UniqueWorkNames.SYNC_KEEP_ALIVE_WORKER);
        printWorkers(UniqueWorkNames.SYNC_CHAIN_WORKER);
        printWorkers(UniqueWorkNames.PUT_SPECIFIC_OPERATIONS_WORKER);
        printWorkers(UniqueWorkNames.GET_SPECIFIC_OPERATIONS_WORKER);
    }

    private void printWorkers(String uniqueWorkName) {
        ListenableFuture<List<WorkInfo>> requestFuture = mWorkManager.getWorkInfosForUniqueWork(uniqueWorkName);
        try {
            List<WorkInfo> workInfos = requestFuture.get();
            for (WorkInfo workInfo : workInfos) {
                // Skips only SUCCEEDED, so RUNNING, ENQUEUED, BLOCKED, FAILED and CANCELLED
                // entries are all logged.
                if (workInfo.getState() != WorkInfo.State.SUCCEEDED) {
                    Log.d(MainApplication.OPERATIONS_TAG, "WorkScheduler: printPendingWorkers(): " + uniqueWorkName + " worker found: " + workInfo.getId() + " [" + Arrays.toString(workInfo.getTags().toArray()) + "] " + workInfo.getState());
                }
            }
        } catch (ExecutionException | InterruptedException e) {
            Log.e(TAG, "printWorkers(): Error getting WorkInfo: " + e.getMessage());
        }
    }

    /**
     * Derives the policy from every WorkInfo under the name. Any FAILED or CANCELLED entry returns
     * REPLACE at once, because appending behind it would end the new request the same way. If
     * every entry succeeded, or there are none, it also returns REPLACE. Otherwise it returns
     * APPEND so the new request waits behind unfinished work.
     */
    private ExistingWorkPolicy getWorkPolicyForSpecificOperationsWorkRequest(String workName) {
        // APPEND policy enqueues the WorkRequest to the end of the work chain (if work previously
        // enqueued finishes with cancelled or fail, subsequent chained work will also cancelled or fail)
        // REPLACE policy cancels previous work requests and enqueues the new WorkRequest
        // KEEP policy keeps any previous work request and ignores the new WorkRequest
        // choose the work policy based in the previous work request state

        // check if there is a failed or cancelled worker

        ListenableFuture<List<WorkInfo>> requestFuture = mWorkManager.getWorkInfosForUniqueWork(workName);
        try {
            List<WorkInfo> workInfos = requestFuture.get();
            // Counts finished-successful entries to tell "everything done" from "something still
            // pending". For example, [SUCCEEDED, RUNNING] counts 1 of 2 and falls through to
            // APPEND.
            int succeededCount = 0;
            for (WorkInfo workInfo : workInfos) {
                Log.v(MainApplication.OPERATIONS_TAG, "WorkScheduler: getWorkPolicyForSpecificOperationsWorkRequest(): got info: " + workInfo.getId() + " [" + Arrays.toString(workInfo.getTags().toArray()) + "] " + workInfo.getState());
                // it could be more than one worker on the work chain, they could have finished with failed or cancelled state
                if (workInfo.getState() == WorkInfo.State.FAILED || workInfo.getState() == WorkInfo.State.CANCELLED) {
                    Log.w(MainApplication.OPERATIONS_TAG, "WorkScheduler: getWorkPolicyForSpecificOperationsWorkRequest(): there is a worker CANCELLED/FAILED so will replace it with a new work request");
                    return ExistingWorkPolicy.REPLACE;
                } else if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                    succeededCount++;
                }
            }

            // check if there are no previously enqueued workers
            if (succeededCount == workInfos.size()) {
                // Also reached for an empty list, since 0 equals size 0, so a name with no history
                // gets REPLACE.
                Log.v(MainApplication.OPERATIONS_TAG, "WorkScheduler: getWorkPolicyForSpecificOperationsWorkRequest(): all previous " + workName + " have finished SUCCEEDED, so the next work request will replace with a new request");
                return ExistingWorkPolicy.REPLACE;
            }

        } catch (ExecutionException | InterruptedException e) {
            Log.e(TAG, "getWorkPolicyForSpecificOperationsWorkRequest: error getting WorkInfo: " + e.getMessage());
        }

        Log.d(MainApplication.OPERATIONS_TAG, "WorkScheduler: getWorkPolicyForSpecificOperationsWorkRequest(): new work request will be appended to the queue");
        // Reached when unfinished work remains and also when the lookup threw, so an error falls
        // back to appending.
        return ExistingWorkPolicy.APPEND;
    }

}
