/*
 * Watches the activity/sub-activity content URI and, on each change, reads the current pair from
 * the API, converts it with ActivitySubActivityMapCreator and emits it to React through
 * ActivityAndSubActivityEventSender. startSyncing registers the observer and stopSyncing
 * unregisters it. The observer field is the only state and also acts as the syncing flag, so a
 * repeated start or stop just logs a warning. Unlike the fuel, odometer and driver card
 * synchronizers, starting does not push an initial value: nothing is sent until the first change
 * notification.
 */
package eu.lanmetix.missionplanner.dl.api.synchronizers;

import android.database.ContentObserver;
import android.util.Log;

import com.facebook.react.bridge.WritableMap;

import eu.lanmetix.missionplanner.MainApplication;
import eu.lanmetix.missionplanner.dl.ActivityAndSubActivityEventSender;
import eu.lanmetix.missionplanner.dl.api.DriverLincApiContract;
import eu.lanmetix.missionplanner.dl.api.contracts.ActivitySubActivityContract;
import eu.lanmetix.missionplanner.dl.api.model.ActivitySubActivity;
import eu.lanmetix.missionplanner.dl.api.model.ActivitySubActivityMapCreator;

public class ActivitySubActivitySynchronizer extends DLApiSynchronizer {

    private static final String TAG = "ActivitySubActivitySynchronizer";

    private ContentObserver mContentObserver;

    public ActivitySubActivitySynchronizer(DriverLincApiContract api) {
        super(api);
    }

    public void startSyncing() {
        if (isSyncing()) {
            Log.w(MainApplication.DL_SYNCH_TAG, "ActivitySubActivitySynchronizer: startSyncing(): the activity/subActivity are already being synced.");
            return;
        }

        Log.d(MainApplication.DL_SYNCH_TAG, "ActivitySubActivitySynchronizer: startSyncing(): start synchronizing activity/subactivity");
        mContentObserver = new ActivityObserver();
        // Passing true makes changes to URIs below this one trigger the observer as well.
        getApi().getContentResolver().registerContentObserver(ActivitySubActivityContract.ACTIVITY_SUBACTIVITY_URI, true, mContentObserver);
    }

    public void stopSyncing() {
        if (!isSyncing()) {
            Log.w(MainApplication.DL_SYNCH_TAG, "ActivitySubActivitySynchronizer: stopSyncing(): the activity/subActivity are not currently being synced.");
            return;
        }

        Log.d(MainApplication.DL_SYNCH_TAG, "ActivitySubActivitySynchronizer: stopSyncing(): stop synchronizing activity/subActivity");
        getApi().getContentResolver().unregisterContentObserver(mContentObserver);
        // Clearing the field makes isSyncing report false, so a later startSyncing can register
        // again.
        mContentObserver = null;
    }

    public void syncData() {
        ActivitySubActivity activitySubActivity = getApi().getActivityAndSubActivity();
        WritableMap activitySubActivityMap = new ActivitySubActivityMapCreator(activitySubActivity).createMap();
        // The map is null exactly when the model is null, so nothing is sent when the API has no
        // activity pair.
        if (activitySubActivity != null && activitySubActivityMap != null) {
            Log.d(MainApplication.DL_SYNCH_TAG, String.format("%s: syncData(): sending value to React: %s/%s",
                    TAG, activitySubActivity.getActivityName(), activitySubActivity.getSubActivityName()));
            new ActivityAndSubActivityEventSender().sendActivityAndSubActivityEvent(activitySubActivityMap);
        }
    }

    private boolean isSyncing() {
        return mContentObserver != null;
    }

    private class ActivityObserver extends CompatContentObserver {

        ActivityObserver() {
            super(null);
        }


        @Override
        public void onChange() {
            // Every notification triggers a full re-read and re-send through syncData, even if the
            // values did not change.
            syncData();
        }
    }
}
