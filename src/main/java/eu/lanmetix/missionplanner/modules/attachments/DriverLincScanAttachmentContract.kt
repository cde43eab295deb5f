/*
 * Activity result contract for the external scanner. It builds an explicit intent to the scanner
 * activity in another package, carrying mode, type and maximum side from ScanOptions as extras. It
 * returns the result's ClipData only when the result is OK. createIntent also queries which
 * activities can handle the intent, but only to log them; the intent itself is returned unchanged.
 */
package eu.lanmetix.missionplanner.modules.attachments

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Build
import android.util.Log
import androidx.activity.result.contract.ActivityResultContract

class DriverLincScanAttachmentContract : ActivityResultContract<ScanOptions, ClipData?>() {
    companion object {
        private const val TAG = "DriverLincScanAttachmentContract"
        const val SCAN_ACTION = "eu.lanmetix.add.intent.action.EXTERNAL_SCAN"
        private const val SCAN_EXTRA_MODE = "eu.lanmetix.add.intent.extra.EXTERNAL_SCAN_MODE"
        private const val SCAN_EXTRA_TYPE = "eu.lanmetix.add.intent.extra.EXTERNAL_SCAN_TYPE"
        private const val SCAN_EXTRA_MAX_SIDE = "eu.lanmetix.add.intent.extra.EXTERNAL_SCAN_MAX_SIDE"

        const val DL_PACKAGE_NAME = "eu.lanmetix.add_bridge"
        const val DL_SCAN_ACTIVITY_NAME = "eu.lanmetix.add.activities.ExternalScanActivity"
    }

    override fun createIntent(context: Context, input: ScanOptions) =
        Intent(SCAN_ACTION).apply {
            setClassName(DL_PACKAGE_NAME, DL_SCAN_ACTIVITY_NAME)

            putExtra(SCAN_EXTRA_MODE, input.mode)
            putExtra(SCAN_EXTRA_TYPE, input.type)
            putExtra(SCAN_EXTRA_MAX_SIDE, input.maxSide)


            var activities: List<ResolveInfo> =
                context.packageManager.queryIntentActivities(this, PackageManager.MATCH_DEFAULT_ONLY)
            // On Android M and later, retry the query without the default-only filtering
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activities.isEmpty()) {
                // If the default-only query finds nothing, the query is retried with MATCH_ALL on
                // API 23 and later, so the log still lists any matching activities.
                activities = context.packageManager.queryIntentActivities(this, PackageManager.MATCH_ALL)
            }
            activities?.let {
                Log.i(TAG, "Possible Activities to open the scan intent: $activities")
            }
        }

    override fun parseResult(resultCode: Int, intent: Intent?): ClipData? {
        var ret: ClipData? = null
        // Any other result code, a null intent or an intent without clip data yields null, which
        // the scan handler reports as USER_CANCELED.
        if (resultCode == Activity.RESULT_OK) {
            Log.i(TAG, "handleResult: resultCode=$resultCode, intent=$intent")
            ret = intent?.clipData
        }
        return ret
    }
}
