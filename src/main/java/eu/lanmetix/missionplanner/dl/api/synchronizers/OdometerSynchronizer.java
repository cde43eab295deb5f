/*
 * Mirrors the last known odometer value into shared preferences. startSyncing stores the current
 * reading, then registers an observer on the odometer content URI, including its descendant URIs,
 * so that every change reruns syncData. stopSyncing unregisters the observer. The observer field
 * is the only state and doubles as the syncing flag, so a repeated start or stop only logs a
 * warning and changes nothing.
 */
package eu.lanmetix.missionplanner.dl.api.synchronizers;

import android.database.ContentObserver;
import android.util.Log;

import eu.lanmetix.missionplanner.MainApplication;
import eu.lanmetix.missionplanner.dl.api.DriverLincApiContract;
import eu.lanmetix.missionplanner.dl.api.contracts.OdometerContract;
import eu.lanmetix.missionplanner.utils.SharedPreferencesManager;

public class OdometerSynchronizer extends DLApiSynchronizer {

    private static final String TAG = "OdometerSynchronizer";

    private ContentObserver mContentObserver;

    public OdometerSynchronizer(DriverLincApiContract api) {
        super(api);
    }

    public void startSyncing() {
        if (isSyncing()) {
            Log.w(MainApplication.DL_SYNCH_TAG, "OdometerSynchronizer: startSyncing(): the odometer is already being synced.");
            return;
        }

        // Reading before registering ensures preferences hold a current value even if the content
        // never changes afterwards.
        syncData(); // sync odometer immediately
        Log.d(MainApplication.DL_SYNCH_TAG, "OdometerSynchronizer: startSyncing(): start synchronizing odometer");
        mContentObserver = new OdometerObserver();
        getApi().getContentResolver().registerContentObserver(OdometerContract.CONTENT_URI, true, mContentObserver);
    }

    public void stopSyncing() {
        if (!isSyncing()) {
            Log.w(MainApplication.DL_SYNCH_TAG, "OdometerSynchronizer: stopSyncing(): the odometer is not currently being synced.");
            return;
        }

        Log.d(MainApplication.DL_SYNCH_TAG, "OdometerSynchronizer: stopSyncing(): stop synchronizing odometer");
        getApi().getContentResolver().unregisterContentObserver(mContentObserver);
        // Clearing the field lets isSyncing report false, so startSyncing can register a fresh
        // observer later.
        mContentObserver = null;
    }

    public void syncData() {
        Long odometer = getApi().getOdometer();
        // A null reading from the API leaves the previously stored odometer value untouched.
        if (odometer != null) {
            Log.d(MainApplication.DL_SYNCH_TAG, String.format("%s: syncData(): persisting odometer: %d",
                    TAG, odometer));
            SharedPreferencesManager.setLastKnownOdometer(odometer);
        }
    }

    private boolean isSyncing() {
        return mContentObserver != null;
    }

    private class OdometerObserver extends CompatContentObserver {

        OdometerObserver() {
            super(null);
        }


        @Override
        public void onChange() {
            syncData();
        }
    }
}
