package eu.lanmetix.missionplanner.headlessjs;

/**
 * Runs the JS task "PutSpecificOperationsTask" through BaseSyncTaskService.
 */
public class PutSpecificOperationsTaskService extends BaseSyncTaskService {

    @Override
    public void onCreate() {
        super.onCreate("PutSpecificOperationsTaskService", "PutSpecificOperationsTask");
    }
}
