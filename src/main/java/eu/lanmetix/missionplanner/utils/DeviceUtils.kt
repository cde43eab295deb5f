/*
 * Returns the device serial number, reading the Build.SERIAL field below Android O and calling
 * Build.getSerial() from O up to, but not including, Q.
 */
package eu.lanmetix.missionplanner.utils

import android.annotation.SuppressLint
import android.os.Build

object DeviceUtils {

    @JvmStatic
    @SuppressLint("HardwareIds")
    fun getSerialNumber(): String? {
        return when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.O -> Build.SERIAL
            Build.VERSION.SDK_INT < Build.VERSION_CODES.Q -> Build.getSerial()
            else -> TODO("Serial number in Android Q+ is not yet implemented. See https://developer.android.com/reference/android/os/Build?hl=en#getSerial()")
        }
    }
}
