/*
 * Line weights a header or footer may request, read from JSON "thin" or "bold".
 */
package eu.lanmetix.missionplanner.modules.printing.model

import com.google.gson.annotations.SerializedName

enum class Line {
    @SerializedName("thin") THIN,
    @SerializedName("bold") BOLD,
}
