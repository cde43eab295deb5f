/*
 * Header or footer of a page or section: optional image, line style and text.
 */
package eu.lanmetix.missionplanner.modules.printing.model

import com.google.gson.annotations.SerializedName

data class ProcessedHeader(
        @SerializedName("image") val image: String? = null,
        @SerializedName("line") val line: Line? = null,
        @SerializedName("text") val text: String? = null
)
