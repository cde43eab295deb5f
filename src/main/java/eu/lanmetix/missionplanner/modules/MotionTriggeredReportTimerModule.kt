/*
 * Schedules and cancels one wake-up alarm that broadcasts to DrivingStopEventReceiver. The alarm's
 * PendingIntent, OPERATION, and the AlarmManager are built once in the companion object and shared
 * by every instance. Because scheduling and cancelling both use that same OPERATION, a new launch
 * replaces an earlier alarm, and cancelTimer removes it. MotionTriggeredReportModule calls
 * cancelTimer directly when a driving event arrives.
 */
package eu.lanmetix.missionplanner.modules

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import eu.lanmetix.missionplanner.MainApplication
import eu.lanmetix.missionplanner.broadcastreceivers.DrivingStopEventReceiver

class MotionTriggeredReportTimerModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  override fun getName(): String = TAG

  @ReactMethod
  fun launchDrivingStopEventTimer(retryMinutes: Int) {
    Log.d(TAG, "Scheduling $retryMinutes minutes timer for Driving Stop Event")
    // Converts minutes to an absolute wall-clock time. For example, with retryMinutes = 5 the
    // alarm fires at now + 300000 ms. The 1000L makes the final product a Long.
    scheduleTimer(System.currentTimeMillis() + retryMinutes * 60 * 1000L)
  }

  @ReactMethod
  fun removeDrivingStopEventTimer() {
    Log.d(TAG, "Removing timer for Driving Stop Event")
    cancelTimer()
  }

  /**
   * Despite its name, delay is an absolute epoch time in milliseconds, which all three
   * AlarmManager calls expect.
   */
  private fun scheduleTimer(delay: Long) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      mAlarmManager.setAlarmClock(AlarmManager.AlarmClockInfo(delay, OPERATION), OPERATION)
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, delay, OPERATION)
    } else {
      mAlarmManager.set(AlarmManager.RTC_WAKEUP, delay, OPERATION)
    }
  }

  companion object {
    private const val TAG = "MotionTriggeredReportTimerModule"
    private const val EVENT_REQUEST_CODE = 2021
    val intent = Intent(MainApplication.getInstance(), DrivingStopEventReceiver::class.java)
    /**
     * A fixed request code and intent give one PendingIntent identity, so AlarmManager treats each
     * schedule as a replacement for the previous alarm. FLAG_IMMUTABLE is only passed from M
     * onward, where the flag exists.
     */
    val OPERATION: PendingIntent = PendingIntent.getBroadcast(
      MainApplication.getInstance(),
      EVENT_REQUEST_CODE, intent,
      when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> PendingIntent.FLAG_IMMUTABLE
        else -> 0
      }
    )
    private val mAlarmManager = MainApplication.getInstance().getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /**
     * Removes the pending alarm for OPERATION. It does nothing if no alarm is set.
     */
    fun cancelTimer() {
      mAlarmManager.cancel(OPERATION)
    }

  }
}
