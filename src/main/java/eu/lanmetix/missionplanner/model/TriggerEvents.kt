/*
 * Holds five integer thresholds for trigger events, each with a default value, which Gson maps to
 * and from snake_case JSON keys through @SerializedName.
 */
package eu.lanmetix.missionplanner.model

import com.google.gson.annotations.SerializedName

data class TriggerEvents(
        @SerializedName("driven_minutes") var drivenMinutes: Int = 5,
        @SerializedName("driven_speed") var drivenSpeed: Int = 20,
        @SerializedName("still_minutes") var stillMinutes: Int = 5,
        @SerializedName("meters_traveled") var metersTraveled: Int = 1000,
        @SerializedName("min_speed") var minSpeed: Int = 10,
)
