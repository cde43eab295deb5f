/*
 * Base type for the synchronizers: it holds the DriverLincApiContract they read from and defines
 * the start, stop and sync entry points that each subclass implements.
 */
package eu.lanmetix.missionplanner.dl.api.synchronizers;

import eu.lanmetix.missionplanner.dl.api.DriverLincApiContract;

public abstract class DLApiSynchronizer {

    private DriverLincApiContract mApi;

    DLApiSynchronizer(DriverLincApiContract api) {
        mApi = api;
    }

    DriverLincApiContract getApi() {
        return mApi;
    }

    public abstract void startSyncing();
    public abstract void stopSyncing();
    public abstract void syncData();
}
