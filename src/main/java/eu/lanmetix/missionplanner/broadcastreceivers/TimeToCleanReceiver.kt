/*
 * On each broadcast, asks FileUtils to remove content past a seven-day age limit from the printing
 * folder inside the app's external files directory.
 */
package eu.lanmetix.missionplanner.broadcastreceivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import eu.lanmetix.missionplanner.MainApplication
import eu.lanmetix.missionplanner.modules.printing.PrintModule
import eu.lanmetix.missionplanner.utils.FileUtils
import java.io.File

class TimeToCleanReceiver : BroadcastReceiver() {
    companion object {
        const val TAG = "TimeToCleanReceiver"
        /**
         * Built once, when the companion is first touched, from the app's external files path plus
         * the printing folder name.
         */
        val FOLDER_PATH =
            MainApplication.getInstance().getExternalFilesDir(null)?.path + File.separator + PrintModule.FOLDER_PRINTING
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d(TAG, "Time to clean. Waking up Janitor")
        // The limit is in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000 per day, and the final 7L
        // makes the product a Long, 604,800,000.
        FileUtils.deleteOldContentFromDirectory(FOLDER_PATH, 24 * 60 * 60 * 1000 * 7L)
    }
}
