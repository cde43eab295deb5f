/*
 * Reports whether a package is installed by asking the React Native context's PackageManager for
 * its PackageInfo; a NameNotFoundException is logged as a warning and returned as false, and a
 * successful lookup returns true.
 */
package eu.lanmetix.missionplanner.utils

import android.content.pm.PackageManager
import android.util.Log

import com.facebook.react.bridge.ReactApplicationContext

class PackageManagerUtils {
    companion object {
        fun isAppInstalled(context: ReactApplicationContext, packageName: String): Boolean {
            val packageManager = context.packageManager
            return try {
                packageManager.getPackageInfo(
                    packageName,
                    0
                )
                true
            } catch (e: PackageManager.NameNotFoundException) {
                Log.w(TAG, e.toString())
                false
            }
        }

        val TAG = "PackageUtils"
    }
}
