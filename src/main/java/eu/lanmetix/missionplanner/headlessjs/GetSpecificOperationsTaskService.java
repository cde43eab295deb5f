/*
 * Sync service that runs the GetSpecificOperationsTask JS task under the base service's
 * single-task rules.
 */
package eu.lanmetix.missionplanner.headlessjs;

public class GetSpecificOperationsTaskService extends BaseSyncTaskService {

    @Override
    public void onCreate() {
        super.onCreate("GetSpecificOperationsTaskService", "GetSpecificOperationsTask");
    }
}
