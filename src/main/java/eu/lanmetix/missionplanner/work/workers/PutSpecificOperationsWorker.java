/*
 * Declares a worker whose only code is a constructor that passes the base SpecificOperationsWorker
 * the PUT_SPECIFIC_OPERATIONS_WORKER_NAME constant and the PutSpecificOperationsTaskService class;
 * everything it does at run time comes from that base.
 */
package eu.lanmetix.missionplanner.work.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import eu.lanmetix.missionplanner.headlessjs.PutSpecificOperationsTaskService;
import eu.lanmetix.missionplanner.work.workers.base.SpecificOperationsWorker;

public class PutSpecificOperationsWorker extends SpecificOperationsWorker {
    public PutSpecificOperationsWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams, PUT_SPECIFIC_OPERATIONS_WORKER_NAME,
                PutSpecificOperationsTaskService.class);
    }
}
