/*
 * Reports whether the package in DRIVER_LINC_PACKAGE is installed. It asks PackageManager for that
 * package's info and treats the not-found exception as absent.
 */
package eu.lanmetix.updatorlib.domain.checker

import android.content.Context
import android.content.pm.PackageManager
import timber.log.Timber

class DriverLincChecker {
    fun checkDriverLinc(context: Context): Boolean {
        return try {
            // The returned info is discarded, because reaching the next line already proves the
            // package exists.
            context.packageManager.getPackageInfo(DRIVER_LINC_PACKAGE, 0)
            Timber.i("DL package found on device")
            true
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.i("DriverLinc package NOT found on device.")
            false
        }
    }

    companion object {
        private const val DRIVER_LINC_PACKAGE = "eu.lanmetix.add_bridge"
    }
}
