/*
 * Keeps the last known driver card in shared preferences. startSyncing persists the current value
 * at once, then registers an observer on the driver card content URI whose every change calls
 * syncData again. stopSyncing unregisters that observer. The observer field is the only state and
 * marks whether syncing is active, so a duplicate start or stop only logs a warning.
 */
package eu.lanmetix.missionplanner.dl.api.synchronizers;

import android.database.ContentObserver;
import android.util.Log;

import eu.lanmetix.missionplanner.MainApplication;
import eu.lanmetix.missionplanner.dl.api.DriverLincApiContract;
import eu.lanmetix.missionplanner.dl.api.contracts.DriverCardContract;
import eu.lanmetix.missionplanner.utils.SharedPreferencesManager;

public class DriverCardSynchronizer extends DLApiSynchronizer {

    private static final String TAG = "DriverCardSynchronizer";

    private ContentObserver mContentObserver;

    public DriverCardSynchronizer(DriverLincApiContract api) {
        super(api);
    }

    public void startSyncing() {
        if (isSyncing()) {
            Log.w(MainApplication.DL_SYNCH_TAG, "DriverCardSynchronizer: startSyncing(): drivercard is already being synced.");
            return;
        }

        // Reading before registering means the stored card is current even if no change
        // notification ever arrives.
        syncData(); // sync drivercard immediately
        Log.d(MainApplication.DL_SYNCH_TAG, "DriverCardSynchronizer: startSyncing(): start synchronizing drivercard");
        mContentObserver = new DriverCardObserver();
        getApi().getContentResolver().registerContentObserver(DriverCardContract.CONTENT_URI, true, mContentObserver);
    }

    public void stopSyncing() {
        if (!isSyncing()) {
            Log.w(MainApplication.DL_SYNCH_TAG, "DriverCardSynchronizer: stopSyncing(): drivercard is not currently being synced.");
            return;
        }

        Log.d(MainApplication.DL_SYNCH_TAG, "DriverCardSynchronizer: stopSyncing(): stop synchronizing drivercard");
        getApi().getContentResolver().unregisterContentObserver(mContentObserver);
        // Nulling the observer resets isSyncing, so syncing can be started again later.
        mContentObserver = null;
    }

    public void syncData() {
        String driverCard = getApi().getDriverCard();
        // A null card from the API leaves the previously stored card in place instead of clearing
        // it.
        if (driverCard != null) {
            Log.d(MainApplication.DL_SYNCH_TAG, String.format("%s: syncData(): persisting drivercard: %s",
                    TAG, driverCard));
            SharedPreferencesManager.setLastKnownDriverCard(driverCard);
        }
    }

    private boolean isSyncing() {
        return mContentObserver != null;
    }

    private class DriverCardObserver extends CompatContentObserver {

        DriverCardObserver() {
            super(null);
        }


        @Override
        public void onChange() {
            syncData();
        }
    }
}
