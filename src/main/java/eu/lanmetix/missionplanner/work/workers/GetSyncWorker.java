/*
 * Defines a worker that adds nothing but a constructor, which binds the base SyncWorker to the
 * GET_SYNC_WORKER_NAME constant and the GetSyncTaskService class, so the base class does its work.
 */
package eu.lanmetix.missionplanner.work.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import eu.lanmetix.missionplanner.headlessjs.GetSyncTaskService;
import eu.lanmetix.missionplanner.work.workers.base.SyncWorker;

public class GetSyncWorker extends SyncWorker {
    public GetSyncWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams, GET_SYNC_WORKER_NAME, GetSyncTaskService.class);
    }
}
