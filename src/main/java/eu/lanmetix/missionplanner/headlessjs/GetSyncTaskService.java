/*
 * Sync service whose only job is running the GetSyncTask JS task through BaseSyncTaskService.
 */
package eu.lanmetix.missionplanner.headlessjs;

public class GetSyncTaskService extends BaseSyncTaskService {

    @Override
    public void onCreate() {
        super.onCreate("GetSyncTaskService", "GetSyncTask");
    }
}
