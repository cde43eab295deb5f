/*
 * Mirrors the last known fuel value into shared preferences. startSyncing stores the current
 * reading, then registers an observer on the fuel content URI, including its descendant URIs, that
 * reruns syncData on every change. stopSyncing unregisters it. The observer field is the sole
 * state and doubles as the syncing flag, so a second start or stop only logs a warning.
 */
package eu.lanmetix.missionplanner.dl.api.synchronizers;

import android.database.ContentObserver;
import android.util.Log;

import eu.lanmetix.missionplanner.MainApplication;
import eu.lanmetix.missionplanner.dl.api.DriverLincApiContract;
import eu.lanmetix.missionplanner.dl.api.contracts.FuelContract;
import eu.lanmetix.missionplanner.utils.SharedPreferencesManager;

public class FuelSynchronizer extends DLApiSynchronizer {

    private static final String TAG = "FuelSynchronizer";

    private ContentObserver mContentObserver;

    public FuelSynchronizer(DriverLincApiContract api) {
        super(api);
    }

    public void startSyncing() {
        if (isSyncing()) {
            Log.w(MainApplication.DL_SYNCH_TAG, "FuelSynchronizer: startSyncing(): the fuel is already being synced.");
            return;
        }

        // The initial read fills preferences right away instead of waiting for the first change
        // notification.
        syncData(); // sync fuel immediately
        Log.d(MainApplication.DL_SYNCH_TAG, "FuelSynchronizer: startSyncing(): start synchronizing fuel");
        mContentObserver = new FuelObserver();
        getApi().getContentResolver().registerContentObserver(FuelContract.CONTENT_URI, true, mContentObserver);
    }

    public void stopSyncing() {
        if (!isSyncing()) {
            Log.w(MainApplication.DL_SYNCH_TAG, "FuelSynchronizer: stopSyncing(): the fuel is not currently being synced.");
            return;
        }

        Log.d(MainApplication.DL_SYNCH_TAG, "FuelSynchronizer: stopSyncing(): stop synchronizing fuel");
        getApi().getContentResolver().unregisterContentObserver(mContentObserver);
        mContentObserver = null;
    }

    public void syncData() {
        Long fuel = getApi().getFuel();
        // getFuel returns a boxed Long, and null means no reading; the last stored fuel value is
        // then kept.
        if (fuel != null) {
            Log.d(MainApplication.DL_SYNCH_TAG, String.format("%s: syncData(): persisting fuel: %d",
                    TAG, fuel));
            SharedPreferencesManager.setLastKnownFuel(fuel);
        }
    }

    private boolean isSyncing() {
        return mContentObserver != null;
    }

    private class FuelObserver extends CompatContentObserver {

        FuelObserver() {
            super(null);
        }


        @Override
        public void onChange() {
            syncData();
        }
    }
}
