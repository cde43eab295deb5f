/*
 * Declares a WorkManager worker whose only code is a constructor that hands the base
 * SpecificOperationsWorker the GET_SPECIFIC_OPERATIONS_WORKER_NAME constant and the
 * GetSpecificOperationsTaskService class, so the base class supplies all of its run behaviour.
 */
package eu.lanmetix.missionplanner.work.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import eu.lanmetix.missionplanner.headlessjs.GetSpecificOperationsTaskService;
import eu.lanmetix.missionplanner.work.workers.base.SpecificOperationsWorker;

public class GetSpecificOperationsWorker extends SpecificOperationsWorker {
    public GetSpecificOperationsWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams, GET_SPECIFIC_OPERATIONS_WORKER_NAME, GetSpecificOperationsTaskService.class);
    }
}
