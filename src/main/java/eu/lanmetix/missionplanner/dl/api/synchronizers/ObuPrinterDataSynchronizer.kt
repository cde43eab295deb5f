/*
 * Keeps the last known OBU printer data in shared preferences in step with the DriverLinc API.
 * startSyncing copies the current data once, then registers an observer on the printer URI and its
 * descendants, and every change notification repeats the copy. stopSyncing unregisters that
 * observer. The observer field doubles as the syncing flag, so a repeated start or stop only logs
 * a warning.
 */
package eu.lanmetix.missionplanner.dl.api.synchronizers

import android.database.ContentObserver
import android.util.Log
import eu.lanmetix.missionplanner.MainApplication
import eu.lanmetix.missionplanner.dl.api.DriverLincApiContract
import eu.lanmetix.missionplanner.dl.api.contracts.ObuPrinterDataContract
import eu.lanmetix.missionplanner.utils.SharedPreferencesManager

class ObuPrinterDataSynchronizer(dlApi: DriverLincApiContract) : DLApiSynchronizer(dlApi) {
    private val TAG: String = "DataPrinterSynchronizer"
    private var contentObserver: ContentObserver? = null

    override fun startSyncing() {
        if (isSyncing()) {
            Log.w(MainApplication.DL_SYNCH_TAG,"$TAG: startSyncing(): the obu printing data is already being synced.")
            return
        }
        Log.d(MainApplication.DL_SYNCH_TAG,"$TAG: startSyncing(): start synchronizing obu printing data")
        // Reading once before registering means the preferences hold current data even if no
        // change is ever notified.
        syncData()
        // start synchronizing
        contentObserver = ObuDataPrintObserver(this)
        contentObserver?.let {
            getApi().getContentResolver().registerContentObserver(ObuPrinterDataContract.URI_OBU_PRINTER, true, it)
        }
    }

    override fun stopSyncing() {
        if (!isSyncing()) {
            Log.w(MainApplication.DL_SYNCH_TAG, "$TAG: stopSyncing(): the obu printing data is not currently being synced.")
            return
        }
        Log.d(MainApplication.DL_SYNCH_TAG,"$TAG: stopSyncing(): stop synchronizing obu printing data")
        contentObserver?.let { getApi().getContentResolver().unregisterContentObserver(it) }
        // Clearing the field is what marks syncing as stopped, so a later startSyncing can
        // register a new observer.
        contentObserver = null
    }

    override fun syncData() {
        val obuPrinterData = getApi().getObuPrinterData()
        // A null result from the API leaves the previously saved data untouched.
        obuPrinterData?.let {
            Log.d(MainApplication.DL_SYNCH_TAG, "$TAG: syncData(): $obuPrinterData")
            SharedPreferencesManager.setLastKnownObuPrinterData(it)
        }
    }

    private fun isSyncing() = contentObserver != null

    /**
     * With a null Handler, change callbacks are not posted to a chosen thread, so syncData runs on
     * the thread that delivers the notification.
     */
    private class ObuDataPrintObserver(val synchronizer: ObuPrinterDataSynchronizer) : CompatContentObserver(null) {
        override fun onChange() {
            synchronizer.syncData()
        }
    }
}
