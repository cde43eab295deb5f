/*
 * Declares the one callback that receives a timer notification intent.
 */
package eu.lanmetix.missionplanner.modules.notification

import android.content.Intent

interface MissionTimerNotificationReceiver {
    fun onMissionTimerNotificationReceive(intent: Intent)
}
