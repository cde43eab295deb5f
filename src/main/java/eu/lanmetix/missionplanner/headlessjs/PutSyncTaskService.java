package eu.lanmetix.missionplanner.headlessjs;

/**
 * Runs the JS task "PutSyncTask" through BaseSyncTaskService.
 */
public class PutSyncTaskService extends BaseSyncTaskService {

    @Override
    public void onCreate() {
        super.onCreate("PutSyncTaskService", "PutSyncTask");
    }
}
